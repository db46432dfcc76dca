package com.evretix.CameraTranslator.PhotoScan.controller.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evretix.CameraTranslator.PhotoScan.model.History;

import java.util.ArrayList;

/**
 * Single shared SQLite helper for the translation history table.
 */
public class HistoryHelper extends SQLiteOpenHelper {
    // Tên database
    private static final String DATABASE_NAME = "translate_history.db";

    // Phiên bản cơ sở dữ liệu. Mỗi lần nâng cấp cơ sở dữ liệu, một phiên bản mới phải được chỉ định
    private static final int DATABASE_VERSION = 1;

    // Tên bảng
    private static final String TABLE_HISTORY = "tbl_history";

    // Các cột của bảng
    private static final String COL_ID = "id";
    /**
     * getAll reads columns by position 0 to 4, so this order must match the create statement.
     */
    private static final String COL_IN_CODE = "in_code";
    private static final String COL_IN_TEXT = "in_text";
    private static final String COL_OUT_CODE = "out_code";
    private static final String COL_OUT_TEXT = "out_text";

    // Tạo Lệnh Lưu trữ cơ sở dữ liệu
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_HISTORY + " ("
            + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_IN_CODE + " TEXT NOT NULL, "
            + COL_IN_TEXT + " TEXT NOT NULL, "
            + COL_OUT_CODE + " TEXT NOT NULL, "
            + COL_OUT_TEXT + " TEXT NOT NULL);";

    //Xóa bảng
    private static final String DATABASE_DELETE = "DROP TABLE IF EXISTS " + TABLE_HISTORY;

    /**
     * Built from the first context passed in; later contexts are ignored.
     */
    private static HistoryHelper instance = null;

    // Constructors.
    private HistoryHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Lấy ra đối tượng quản lý database
     *
     * @param context
     * @return đối tượng
     */
    public static synchronized HistoryHelper getInstance(Context context) {
        // The synchronized getter ensures only one instance is ever created.
        if (instance == null) {
            instance = new HistoryHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Lưu đối tượng dưới database
     *
     * @param model
     * @return id của dòng mới, -1 nếu lỗi
     */
    public long insert(History model) {
        final SQLiteDatabase db = this.getWritableDatabase();
        final ContentValues values = new ContentValues();
        values.put(COL_IN_CODE, model.getInCode());
        values.put(COL_IN_TEXT, model.getInText());
        values.put(COL_OUT_CODE, model.getOutCode());
        values.put(COL_OUT_TEXT, model.getOutText());
        // Android returns -1 here when the insert fails.
        return db.insert(TABLE_HISTORY, null, values);
    }

    /**
     * Truy vấn các mục cơ sở dữ liệu
     *
     * @return Danh sách các đối tượng mô hình
     */
    public ArrayList<History> getAll() {
        final ArrayList<History> models = new ArrayList<>();
        final SQLiteDatabase db = this.getReadableDatabase();
        final Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_HISTORY, null);
        // On an empty table the cursor is already after the last row, so the result is an empty
        // list.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            final int id = cursor.getInt(0);
            final String inCode = cursor.getString(1);
            final String inText = cursor.getString(2);
            final String outCode = cursor.getString(3);
            final String outText = cursor.getString(4);
            models.add(new History(id, inCode, inText, outCode, outText));
            cursor.moveToNext();
        }
        cursor.close();
        return models;
    }


    /**
     * Xóa mục lịch sử khỏi cơ sở dữ liệu
     *
     * @return kết quả
     */

    public boolean delete(History model) {
        final SQLiteDatabase db = this.getWritableDatabase();
        // The id is bound as a string argument to the placeholder.
        int recDeleted = db.delete(TABLE_HISTORY, COL_ID + "=?", new String[]{model.getId() + ""});
        return recDeleted > 0;
    }


    /**
     * Xóa tất cả các mục lịch sử trong cơ sở dữ liệu
     *
     * @return Số dòng đã xóa
     */
    public int deleteAll() {
        final SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row and returns how many were removed.
        return db.delete(TABLE_HISTORY, null, null);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops all stored history before recreating the table.
        db.execSQL(DATABASE_DELETE);
        onCreate(db);
    }
}
