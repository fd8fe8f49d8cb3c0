/*
 * Opens a writable SQLite file under AppUtil.ROOT_PATH, creating the survey, question and option
 * tables the first time.
 */
package com.talledex.zjjk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.talledex.zjjk.utils.AppUtil;

public class SurveyDB extends SQLiteOpenHelper	{
    public SurveyDB(Context context,
                    String dbName, CursorFactory factory, int version) {
        super(context, dbName, factory, version);
    }

    /**
     * survey.status defaults to '0', and SurveyDAO writes '1' once answers are uploaded. Option
     * ids are generated, while survey and question ids are given by the caller.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE survey(id INTEGER PRIMARY KEY,title varchar(200),create_time BIGINT,status CHAR(1)DEFAULT '0');");
        db.execSQL("CREATE TABLE survey_question(ID INTEGER PRIMARY KEY,survey_id INTEGER,question_title varchar(200),choice_type char(1),answer varchar(100),create_time BIGINT,upload_time BIGINT);");
        db.execSQL("CREATE TABLE question_option(ID INTEGER PRIMARY KEY AUTOINCREMENT,survey_id INTEGER,question_id INTEGER,option_title VARCHAR(100),option_value VARCHAR(20));");
    }

    /**
     * Empty, so a file from an older version keeps its tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Builds a new helper with version 2 on each call; onCreate runs only when the file is new.
     */
    public static SQLiteDatabase openDB(String dbName) {
        return new SurveyDB(AppUtil.ctx, AppUtil.ROOT_PATH + dbName, null, 2).getWritableDatabase();
    }
}
