package com.galridex.reader.utility

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.galridex.applicationlevel.ApplicationLevel
import repository.UserRepositoryService

fun signOutFromGoogle(clientID : String){
    val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestServerAuthCode(
                    clientID)
            .requestEmail()
            .build()


    val mGoogleSignInClient: GoogleSignInClient
    mGoogleSignInClient = GoogleSignIn.getClient(ApplicationLevel.getInstance(), gso)

    // The sign-out runs asynchronously; its Task is not observed, so neither success nor failure
    // is reported.
    mGoogleSignInClient.signOut()

}

fun logout() {
    // Logs out through the repository only; this does not call signOutFromGoogle.
    UserRepositoryService.getInstance().logout()
}
