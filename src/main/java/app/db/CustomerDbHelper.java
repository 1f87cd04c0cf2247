/*
 * Opens a SQLite database through SQLiteOpenHelper and, when the database is first created, builds
 * one table, cust, with an auto-increment _id key and text columns card, name, address and pass.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CustomerDbHelper extends SQLiteOpenHelper {

    public CustomerDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        //创建一个表的语句
        String createTableSql = "CREATE TABLE cust(_id INTEGER PRIMARY KEY AUTOINCREMENT,card TEXT,name TEXT," +
                                        "address TEXT,pass TEXT)";


        //执行创建表的语句
        db.execSQL(createTableSql);

    }

    /**
     * Does nothing on a version change, so raising the version number keeps the existing cust
     * table and its rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {



    }


}
