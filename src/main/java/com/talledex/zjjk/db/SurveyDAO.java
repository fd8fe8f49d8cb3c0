/*
 * Reads and writes questionnaires held in three SQLite files: the constitution and evaluate
 * assessments, chosen for survey ids 10 and 15, and a general file for every other id. save
 * replaces a survey from a server JSON object and records its id as the last survey. The load
 * methods rebuild SurveyVo objects with their questions and options, and drop sex-specific
 * questions for ids 10 and 15. Answers are written back one question at a time, and a survey is
 * marked finished through its status column. Every public method that opens a database, except
 * addSurvey, holds DB_LOCK for the whole call, so database work here runs one call at a time.
 */
package com.talledex.zjjk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.BaseDAO;
import com.talledex.zjjk.vo.SurveyOptionVo;
import com.talledex.zjjk.vo.SurveyQuestionVo;
import com.talledex.zjjk.vo.SurveyVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyDAO extends BaseDAO {
    /**
     * The string literal is interned, so every method here that synchronizes on it shares one
     * monitor.
     */
    private static final String DB_LOCK = "Survey_DB_LOCK" ;
    /**
     * The order matters: openDB and the list methods pick files by index, with 0 for id 10, 1 for
     * id 15 and 2 for any other id.
     */
    public static final String[] dbs = {
            "constitution.db",//
            "evaluate.db",//
            "survey.db"};
    /**
     * Loads the header, then the questions with their options, from the file picked by the id,
     * opening it only once; the id must be non-null because intValue is called on it.
     */
    public static SurveyVo loadAllOnce(final Long id) {
        synchronized(DB_LOCK) {
            SurveyVo vo = new SurveyVo();
            SQLiteDatabase db = openDB(id.intValue()) ;
            try {
                doLoadSurvey(id, vo, db) ;
                doLoadSurveyQuestions(vo, db) ;
            } finally {
                AppUtil.closeDB(null, db);
            }
            return vo;
        }
    }
    /**
     * Loads only when the list is empty. A survey with no questions is therefore queried again on
     * every call, and a filled list is returned as it is, without fresh answers.
     */
    public static List<SurveyQuestionVo> getQuestions(SurveyVo vo) {
        if(vo.questions.size() == 0) {
            loadSurveyQuestions(vo) ;
        }
        return vo.questions ;
    }

    /**
     * Appends each option row matching this question's survey and id to question.options; with no
     * rows the list is unchanged. The cursor is closed in finally, even on the early return.
     */
    private static void doLoadQuestionOptions(SurveyQuestionVo question, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(//
                    "select id,option_title,option_value from question_option where survey_id=? and question_id=?",//
                    new String[] { question.surveyId + "", question.id + "" });
            if (!cursor.moveToFirst())
                return;
            do {
                SurveyOptionVo option = new SurveyOptionVo();
                option.id = cursor.getLong(0);
                option.surveyId = question.surveyId ;
                option.questionId = question.id ;
                option.optionTitle = cursor.getString(1);
                option.optionValue = cursor.getString(2);
                question.options.add(option);//添加选项
            } while (cursor.moveToNext());
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
    public static void loadSurveyQuestions(SurveyVo survey) {
        synchronized(DB_LOCK) {
            SQLiteDatabase db = openDB(survey.id.intValue());
            try {
                doLoadSurveyQuestions(survey, db);
            } finally {
                AppUtil.closeDB(null, db);
            }
        }
    }

    /**
     * Questions arrive in id order, and each is loaded with its options before being appended. Any
     * exception is printed and swallowed, so the caller may get a partly filled list.
     */
    private static void doLoadSurveyQuestions(SurveyVo survey, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(//
                    "select id,question_title,choice_type,answer from survey_question where survey_id=? order by id",//
                    new String[] { survey.id + "" });
            if (!cursor.moveToFirst())
                return;
            do {
                SurveyQuestionVo question = new SurveyQuestionVo();
                question.id = cursor.getLong(0);
                question.surveyId = survey.id ;
                question.questionTitle = cursor.getString(1);
                question.choiceType = cursor.getInt(2);
                question.answer = cursor.getString(3) ;
                doLoadQuestionOptions(question, db);
                survey.questions.add(question);// 添加问题
            } while (cursor.moveToNext());
            // For survey 10, exactly one question is dropped by the user's sex: 197 when sex is
            // "1", otherwise 198. The user record is reloaded first so the current sex is used,
            // and break follows the removal at once, so the for-each iterator is not advanced
            // afterwards.
            if(survey.id == 10) {
                UserDAO.reload();
                long quesId;
                if(UserDAO.getUserVo().sex.equals("1")) {
                    quesId = 197;
                } else {
                    quesId = 198;
                }
                for(SurveyQuestionVo ques : survey.questions) {
                    if(ques.id == quesId) {
                        survey.questions.remove(ques);
                        break;
                    }
                }
            } else if(survey.id == 15) {//按性别移除不相关的问题
                UserDAO.reload();
                boolean isDel = false;
                String sex = UserDAO.getUserVo().sex;
                for(int i=0,len=survey.questions.size();i<len;i++) {
                    if(sex.equals("1")) {
                        if(survey.questions.get(i).id == 264) {
                            for(int j=0;j<4;j++) {
                                survey.questions.remove(i);//移除从此处开始的4个问题
                            }
                            isDel = true;
                        }
                    } else {
                        if(survey.questions.get(i).id == 260) {
                            for(int j=0;j<4;j++) {
                                survey.questions.remove(i);
                            }
                            isDel = true;
                        }
                    }

                    // Ends the scan right after the removal, while len still holds the size from
                    // before it.
                    if(isDel) {
                        break;
                    }
                }

            }
        } catch(Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Fills survey only when the row exists; otherwise id, title and status keep the values
     * SurveyVo gives them.
     */
    private static void doLoadSurvey(Long id, SurveyVo survey, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(//
                    "select title,status from survey where id=?",//
                    new String[] { id + "" });
            if (cursor.moveToFirst()) {
                survey.id = id ;
                survey.title = cursor.getString(0);
                survey.status = cursor.getString(1) ;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Reads the id that save stores; a missing setting gives null, and a non-numeric one makes the
     * Long constructor throw NumberFormatException.
     */
    public static Long getLastSurveyId() {
        String _id = getSettingString("LAST_SURVEY", null) ;
        return _id == null ? null : new Long(_id) ;
    }

    public static SurveyVo loadLastSurvey() {
        synchronized(DB_LOCK) {
            Long id = getLastSurveyId() ;
            SurveyVo vo = null ;
            if(id != null) {
                vo = new SurveyVo() ;
                // 10000 is neither 10 nor 15, so openDB picks the general survey file.
                SQLiteDatabase db = openDB(10000);
                try {
                    doLoadSurvey(id, vo, db) ;
                } finally {
                    AppUtil.closeDB(null, db);
                }
            }
            return vo ;
        }
    }

    /**
     * Replaces a survey by its surveycode. Old options, questions and the survey row are deleted
     * first, so reinserting the same primary-key ids does not conflict. Missing JSON keys throw
     * JSONException to the caller, and by that point LAST_SURVEY has already been saved.
     */
    public static void save(JSONObject jsSurvey) throws JSONException {
        synchronized(DB_LOCK) {
            // Id 0 picks the general file whatever surveycode holds.
            SQLiteDatabase db = openDB(0);
            try {
                int surveyId = jsSurvey.getInt("surveycode");
                saveParam("LAST_SURVEY", surveyId);
                String whereSql = "id=?";
                String[] params = {surveyId + ""};
                if (countSql(db, "survey", whereSql, params) > 0) {
                    db.execSQL("delete from question_option where survey_id=?", params);
                    db.execSQL("delete from survey_question where survey_id=?", params);
                    db.execSQL("delete from survey where id=?", params);

                }
                String surveyTitle = jsSurvey.getString("title");
                // create_time is in milliseconds since the epoch, and status takes its column
                // default.
                db.execSQL("insert into survey(id,title,create_time)values(?,?,?)", new Object[]{surveyId, surveyTitle, new Date().getTime()});

                JSONArray jsQuestions = jsSurvey.getJSONArray("questions");
                for (int i = 0; i < jsQuestions.length(); i++) {
                    JSONObject jsQuestion = jsQuestions.getJSONObject(i);
                    int questionId = jsQuestion.getInt("qid");
                    String questionTitle = jsQuestion.getString("qtitle");
                    String choiceType = jsQuestion.getString("choicetype");
                    db.execSQL("insert into survey_question(id,survey_id,question_title,choice_type)values(?,?,?,?)",//
                            new Object[]{questionId, surveyId, questionTitle, choiceType});

                    JSONArray jsOptions = jsQuestion.getJSONArray("options");
                    for (int j = 0; j < jsOptions.length(); j++) {
                        JSONObject option = jsOptions.getJSONObject(j);
                        String optionTitle = option.getString("otitle");
                        String optionValue = option.getString("value");
                        db.execSQL("insert into question_option(survey_id,question_id,option_title,option_value)values(?,?,?,?)",//
                                new Object[]{surveyId, questionId, optionTitle, optionValue});
                    }
                }

            } finally {
                AppUtil.closeDB(null, db);
            }
        }
    }

    /**
     * tableName and whereSql go into the SQL text as given, and only params are bound; the result
     * is 0 when no row comes back.
     */
    public static int countSql(SQLiteDatabase db, String tableName, String whereSql, String[] params) {
        String sql = "select count(1) from " + tableName;
        if (whereSql != null)
            sql += " where " + whereSql;
        Cursor cursor = db.rawQuery(sql, params);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }

    }

    /**
     * Health assessments come from the constitution file and then the evaluate file, each listed
     * with the newest id first.
     */
    public static List<SurveyVo> getHealthAssess() {
        synchronized (DB_LOCK) {
            List<SurveyVo> list = new ArrayList<>();
            addSurvey(list, dbs[0]);
            addSurvey(list, dbs[1]);
            return list;
        }
    }
    public static List<SurveyVo> getSurveyList() {
        synchronized (DB_LOCK) {
            List<SurveyVo> list = new ArrayList<>();
            addSurvey(list, dbs[2]);
            return list;
        }
    }

    /**
     * Appends every survey header in the named file to list, highest id first; an empty table
     * leaves list unchanged. The return inside try still runs the finally that closes the cursor
     * and the database.
     */
    public static void addSurvey(List<SurveyVo> list, String dbName) {
        SQLiteDatabase db = SurveyDB.openDB(dbName);
        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select id,title,status from survey order by id desc", null);
            if (!cursor.moveToFirst())
                return;
            do {
                SurveyVo survey = new SurveyVo();
                survey.id = cursor.getLong(0);
                survey.title = cursor.getString(1);
                survey.status = cursor.getString(2);
                list.add(survey);
            } while (cursor.moveToNext());
        } finally {
            AppUtil.closeDB(cursor, db);
        }
    }

    /**
     * Stores the answer for the question with vo.id, in the file chosen by its surveyId.
     */
    public static void saveAnswer(SurveyQuestionVo vo) {
        synchronized(DB_LOCK) {
            ContentValues values = new ContentValues();
            values.put("answer", vo.answer);
            SQLiteDatabase db = openDB((int) vo.surveyId) ;
            try {
                db.update("survey_question", values, "id=" + vo.id, null);
            } finally {
                AppUtil.closeDB(null, db);
            }
        }
    }

    /**
     * Sets status "1" on the object before writing it, so the object reads as finished even when
     * the update throws.
     */
    public static void finallyUploadAnswer(SurveyVo vo) {
        vo.status = "1" ;
        ContentValues values = new ContentValues();
        values.put("status", vo.status);
        synchronized(DB_LOCK) {
            SQLiteDatabase db = openDB(vo.id.intValue()) ;
            try {
                db.update("survey", values, "id=" + vo.id, null);
            } finally {
                AppUtil.closeDB(null, db);
            }
        }
    }

    /**
     * 打开数据库
     * @param id
     */
    private static SQLiteDatabase openDB(int id) {
        SQLiteDatabase db;
        // For example, id 15 opens evaluate.db, while id 3 or 0 opens survey.db.
        switch(id) {
            case 10 :
                db = SurveyDB.openDB(dbs[0]) ;
                break;
            case 15 :
                db = SurveyDB.openDB(dbs[1]) ;
                break;
            default :
                db = SurveyDB.openDB(dbs[2]) ;
        }
        // Every database handed out has a transaction begun; callers pass it to AppUtil.closeDB in
        // a finally block.
        db.beginTransaction() ;//启动事务
        return db;
    }

    /**
     * Returns true only when no question in either health assessment has a non-empty answer, and
     * stops at the first answered one. Each survey's questions load through getQuestions, which
     * opens its file again.
     */
    public static boolean isNotEvaluate() {
        List<SurveyVo> list = getHealthAssess() ;
        for(SurveyVo vo : list) {
            for(SurveyQuestionVo queVo : getQuestions(vo)) {
                if(queVo.answer != null && !queVo.answer.equals("")) {
                    return false ;
                }
            }
        }
        return true ;
    }

    /**
     * 根据问题id获取答案
     * @param survey_id
     * @param id
     * @return
     */
    public static String getAnswerById(int survey_id, int id) {
        // If several rows matched, the last row's answer would be kept. No row, a null column or
        // an exception before the read all yield "". survey_id only picks the file.
        String answer = "";
        synchronized (DB_LOCK) {
            SQLiteDatabase db = null ;
            Cursor cursor = null ;
            try {
                db = openDB(survey_id) ;
                cursor = db.rawQuery("select answer from survey_question where id=?", new String[]{id + ""});

                while (cursor.moveToNext()) {
                    answer = cursor.getString(0);
                }
                if (answer == null) {
                    answer = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AppUtil.closeDB(cursor, db);
            }
        }
        return answer;
    }

    /**
     * 清空id在两者之间（不含）的问题答案
     * @param beginAnswerId
     * @param endAnswerId
     */
    public static void updateAnswerById(String beginAnswerId, String endAnswerId) {
        // Works only in the evaluate file. Bounds are exclusive, so "260" and "265" clear the
        // answers of 261 to 264 to "". Errors are printed and swallowed.
        synchronized (DB_LOCK) {
            SQLiteDatabase db = null ;
            try {
                db = openDB(15) ;
                ContentValues contentValues = new ContentValues() ;
                contentValues.put("answer", "") ;
                db.update("survey_question", contentValues, "id>? and id <?", new String[] {beginAnswerId, endAnswerId});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AppUtil.closeDB(null, db);
            }
        }

    }

}
