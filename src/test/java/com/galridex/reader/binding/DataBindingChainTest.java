/*
 * Inflates two layouts through DataBindingUtil under Robolectric and checks the bindings it
 * returns. The change-password layout gives a ChangePasswordBindingImpl whose fields are the very
 * views of its root, and whose root carries the binding as a tag. The toolbar layout gives a
 * LayoutToolbarBinding.
 */
package com.galridex.reader.binding;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.test.core.app.ApplicationProvider;

import com.galridex.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.databinding.ChangePasswordBindingImpl;
import bindings.LayoutToolbarBinding;

/** DataBindingUtil goes through the app's mapper chain to the binding class of each layout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataBindingChainTest {

    @Test
    public void inflateGivesTheLayoutsBindingWithItsViewsBound() {
        // The inflater comes from the application context, so no activity is built; a null parent
        // with attach false leaves the root unattached.
        LayoutInflater inflater = LayoutInflater.from(ApplicationProvider.getApplicationContext());

        ChangePasswordBindingImpl binding =
                DataBindingUtil.inflate(inflater, R.layout.activity_change_password, null, false);
        View root = binding.getRoot();
        // assertSame, not equals: each field must be the same view object found in the inflated
        // tree.
        assertSame(root.findViewById(R.id.current_password), binding.currentPassword);
        assertSame(root.findViewById(R.id.progress_bar), binding.progressBar);
        // Data binding stores the binding as a tag of its root under R.id.dataBinding, which is
        // how a binding is found again from a view.
        assertSame(binding, root.getTag(R.id.dataBinding));

        // A layout of the community module, reached through the app mapper's dependencies.
        ViewDataBinding toolbar = DataBindingUtil.inflate(inflater, R.layout.layout_toolbar, null, false);
        assertTrue(toolbar instanceof LayoutToolbarBinding);
    }
}
