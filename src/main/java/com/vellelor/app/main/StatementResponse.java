package com.vellelor.app.main;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Class to Handle Statements and Responses
 */
public final class StatementResponse {

  /*
   * members
   */
  private SQLiteDatabase database;
  /**
   * -1 means no statement was found for a reference lookup; the id constructor loads nothing for 0
   * or less.
   */
  private int statementId = -1; // id of Statement from database
  private int responseId = -1; // id of Response from database
  private String categoryName = ""; // name of the statement category
  private int sequence = 0; // sequence number of statement
  private String moduleName = ""; // name of the statement module
  private int likely = 0; // likely response possible values are 1-8
  private int good = 0; // good response possible values are 1-8
  private int status = 0; // status flag: set to 1 when a response changes, reset to 0
  private String statement = ""; // full text of the statement
  private String[] options = { 
      "I am much like this", // option 1 string
      "I am little like this", // option 2 string
      "Good", // option 3 string
      "Bad" }; // option 4 string
  private boolean dirty = false;

  /**
   * Constructor
   * 
   * @param db Database
   * @param id ID of the statement
   */
  public StatementResponse(SQLiteDatabase db, int id) {
    database = db;
    statementId = id;
    // Only positive ids are looked up, otherwise every field keeps its default.
    if (statementId > 0) {
      loadStatement();
    }
  }

  /**
   * Constructor
   * 
   * @param db Database
   * @param reference reference to the statement (cbrid)
   */
  public StatementResponse(SQLiteDatabase db, String reference) {
    database = db;
    statementId = 0;
    // Maps the reference through CBRXref. The left join on BainResponse still returns a row for a
    // statement that has no response yet, with null response columns.
    Cursor cursr = database.rawQuery(
        "select t4.ItemName, t3.ItemName, Seq, Statement, Likely, Good, " +
        "t2.Status, t2._id, t1._ID as 'ResponseID' from CBRXref t0 join " +
        "BainStatement t1 on t0.ishrinkid = t1._id left join BainResponse " +
        "t2  on t1._ID = t2.StatementID join BainCategory t3 on t1.CategoryID " +
        "= t3._ID join BainModule t4 on t3.ModuleID = t4._ID where t0.cbrid = ?",
      new String[] { reference });
    if (cursr != null) {
      try {
        cursr.moveToFirst();
        if (!cursr.isAfterLast()) {
          moduleName = cursr.getString(0);
          categoryName = cursr.getString(1);
          sequence = cursr.getInt(2);
          statement = cursr.getString(3);
          // The module name picks the wording of options 0 and 1 only. For example, module
          // "Emotions" with category X gives "I Feel Much X". Options 2 and 3 never change.
          if (moduleName.compareToIgnoreCase("Optimism") == 0) {
            options[0] = "Very Likely";
            options[1] = "Very Unlikely";
          } else if (moduleName.compareToIgnoreCase("Emotions") == 0) {
            options[0] = "I Feel Much " + categoryName;
            options[1] = "I Feel Little " + categoryName;
          }
          // Null columns, meaning no response row yet, become 0, which save() treats as
          // unanswered.
          likely = !cursr.isNull(4) ? cursr.getInt(4) : 0;
          good = !cursr.isNull(5) ? cursr.getInt(5) : 0;
          status = !cursr.isNull(6) ? cursr.getInt(6) : 0;
          // A responseId of 0 makes save() insert a new row instead of updating one.
          responseId = !cursr.isNull(7) ? cursr.getInt(7) : 0;
          statementId = !cursr.isNull(8) ? cursr.getInt(8) : 0;
        } else {
          // No matching reference: fields go back to their defaults, and statementId is -1.
          statementId = -1;
          responseId = -1;
          categoryName = "";
          sequence = 0;
          moduleName = "";
          likely = 0;
          good = 0;
          status = 0;
          statement = "";
        }
      } finally {
        cursr.close();
      }
    }
  }

  /**
   * Helper Function to (re-)load data from the database
   */
  private void loadStatement() {
    Cursor cursr = database.rawQuery(
        "select t4.ItemName, t3.ItemName, Seq, Statement, Likely, Good, t2.Status, " +
        "t2._id as 'ResponseID' from BainStatement t1 left join BainResponse t2 " +
        " on t1._ID = t2.StatementID join BainCategory t3 on t1.CategoryID = t3._ID " +
        "join BainModule t4 on t3.ModuleID = t4._ID where t1._ID = ?",
        new String[] { Integer.toString(statementId) });
    if (cursr != null) {
      try {
        cursr.moveToFirst();
        moduleName = cursr.getString(0);
        categoryName = cursr.getString(1);
        sequence = cursr.getInt(2);
        statement = cursr.getString(3);
        if (moduleName.compareToIgnoreCase("Optimism") == 0) {
          options[0] = "Very Likely";
          options[1] = "Very Unlikely";
        } else if (moduleName.compareToIgnoreCase("Emotions") == 0) {
          options[0] = "I Feel Much " + categoryName;
          options[1] = "I Feel Little " + categoryName;
        }
        likely = !cursr.isNull(4) ? cursr.getInt(4) : 0;
        good = !cursr.isNull(5) ? cursr.getInt(5) : 0;
        status = !cursr.isNull(6) ? cursr.getInt(6) : 0;
        responseId = !cursr.isNull(7) ? cursr.getInt(7) : 0;
      } finally {
        cursr.close();
      }
    }
  }
  
  /**
   * Get the statement id
   * 
   * @return Statement ID
   */
  public final int getStatementId() {
    return this.statementId;
  }

  /**
   * Set the estimated likely response
   * 
   * @param value likely value (range 1-8)
   */
  public final void setLikely(int value) {
    // Values outside 1-8, or equal to the current value, are ignored and do not mark the object
    // dirty.
    if (value != likely && value > 0 && value <= 8) {
      likely = value;
      status = 1;
      dirty = true;
    }
  }

  /**
   * Get the estimated likely response
   * 
   * @return likely value
   */
  public final int getLikely() {
    return likely;
  }

  /**
   * Set the estimated good response
   * 
   * @param value good value (range 1-8)
   */
  public final void setGood(int value) {
    if (value != good && value > 0 && value <= 8) {
      good = value;
      status = 1;
      dirty = true;
    }
  }

  /**
   * Get the estimated good response
   * 
   * @return good value
   */
  public final int getGood() {
    return good;
  }

  /**
   * Get the requested option
   * 
   * @param value option number (range 0-3)
   * @return option text
   */
  public final String getOption(int value) {
    // An index outside 0-3 falls back to option 0 instead of throwing.
    if (value >= 0 && value <= 3) {
      return options[value];
    } else {
      return options[0];
    }
  }

  /**
   * Get the statement text
   * 
   * @return statement text
   */
  public final String getStatement() {
    return statement;
  }

  /**
   * Reset the status flag
   */
  public final void resetStatus() {
    status = 0;
  }
  
  /**
   * Save the statements and response in the database
   * 
   * @return false if the update or insert failed, else true
   */
  public final boolean save() {
    /*
     * check if database updates are necessary
     */
    boolean ret = true;
    // Nothing is written, and true is returned, until both ratings are set and one has changed
    // since the last load or save.
    if (good > 0 && likely > 0 && dirty) {
      if (responseId > 0) {
        ContentValues vals = new ContentValues();
        vals.put("Likely", likely);
        vals.put("Good", good);
        vals.put("Status", status);
        if (database.update("BainResponse", vals,
          "_id =" + Integer.toString(responseId), null) <= 0) {
          ret = false;
        }
      } else {
        ContentValues vals = new ContentValues();
        vals.put("StatementID", statementId);
        vals.put("Likely", likely);
        vals.put("Good", good);
        vals.put("Status", status);
        // insert returns -1 on failure, so responseId stays non-positive and the next save inserts
        // again.
        responseId = (int) database.insert("BainResponse", null, vals);
        if (responseId <= 0) {
          ret = false;
        }
      }
      // Cleared whether or not the write succeeded.
      dirty = false;
      // Reloads so the fields match the stored row, including the responseId of a newly inserted
      // response.
      loadStatement();
    }
    return ret;
  }
}
