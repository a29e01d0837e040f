package articles;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/** The articles the user saved to read later, kept on the device by their link. */
public final class ArticleStore extends SQLiteOpenHelper {

    private ArticleStore(Context context) {
        super(context.getApplicationContext(), "saved_articles.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE articles (link TEXT PRIMARY KEY, description TEXT, pubdate TEXT, title TEXT, extra TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Saves (or saves again) the article; returns its row id, -1 when it could not be stored. */
    public static int saveArticle(Context context, String link, String description, String pubdate, String title, String extra) {
        ContentValues values = new ContentValues();
        values.put("link", link);
        values.put("description", description);
        values.put("pubdate", pubdate);
        values.put("title", title);
        values.put("extra", extra);
        try (ArticleStore store = new ArticleStore(context)) {
            return (int) store.getWritableDatabase().insertWithOnConflict("articles", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /** Whether an article with this link was saved and is now removed. */
    public static boolean removeSavedArticle(String link, Context context) {
        try (ArticleStore store = new ArticleStore(context)) {
            return store.getWritableDatabase().delete("articles", "link = ?", new String[]{link}) > 0;
        }
    }

    public static ArrayList<String> getSavedLinks(Context context) {
        ArrayList<String> links = new ArrayList<>();
        try (ArticleStore store = new ArticleStore(context);
             Cursor cursor = store.getReadableDatabase().query("articles", new String[]{"link"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) links.add(cursor.getString(0));
        }
        return links;
    }
}
