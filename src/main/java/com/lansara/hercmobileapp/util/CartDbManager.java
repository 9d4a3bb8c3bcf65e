/*
 * Reads and changes the cart rows of the SQLite table HertzCartTable. openDatabase has to run
 * first: it builds the CartDatabaseHelper, keeps the writable database in mDb and keeps the
 * context, and the query, delete and update methods all work through mDb. Reads only take rows
 * whose loggedinusermailid equals the given email, and getCartItems turns each row into a
 * CartItem, flagging the items the user has selected through DialogHelper. Each query or write
 * runs inside its own transaction on mDb, while the location and email updates change every row of
 * the table, whoever owns it.
 */
package com.lansara.hercmobileapp.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lansara.hercmobileapp.cart.CartDatabaseHelper;
import com.lansara.hercmobileapp.cart.listener.CartSearch;
import com.lansara.hercmobileapp.cart.model.CartItem;

import java.util.ArrayList;

public class CartDbManager {

    /**
     * Kept by openDatabase so that getCartItems can read the selected equipment list.
     */
    Context context = null;

    private CartDatabaseHelper dbHelper = null;
    /**
     * Writable database shared by every query and update below; null until openDatabase has been
     * called.
     */
    private SQLiteDatabase mDb = null;

    /**
     * Each call builds a new helper and replaces mDb and context, so the context from the most
     * recent call is the one used.
     */
    public SQLiteDatabase openDatabase(Context cartContext) {
        AppLogger.debug("HercDBManager", " start DatabaseHelper ");
        dbHelper = new CartDatabaseHelper(cartContext);
        mDb = dbHelper.getWritableDatabase();
        context = cartContext;
        return mDb;
    }

    /** Same as openDatabase. */
    public SQLiteDatabase getDatabase(Context cartContext) {
        return openDatabase(cartContext);
    }


    /**
     * Returns an empty list when the email has no rows; the same cartDetailsReqObj is attached to
     * every returned item.
     */
    public ArrayList<CartItem> getCartItems(CartSearch cartDetailsReqObj, String emailId) {

        ArrayList<CartItem> itemList = new ArrayList<>();
        mDb.beginTransaction();
        AppLogger.debug("HercDBManager", "getCartDatafromDB");


        // select all from database
        Cursor cur = mDb.query("HertzCartTable", null, "loggedinusermailid=?", new String[]{emailId}, null, null, null);

        AppLogger.debug("HercDBManager", "Count  Get Data  , cart count = " + cur.getCount());

        // The cursor holds only the rows of the given email, and no ordering is requested.
        if (cur != null && cur.getCount() > 0) {
            //iterate through the database and add to ItemList
            ArrayList<String> selectedEquiplist = DialogHelper.getSelectedEquipment(context);
            while (cur.moveToNext()) {
                CartItem cartItem = new CartItem();
                // Values are read by column position, so this mapping depends on the table's
                // column order; columns 7, 11, 13, 19 and 22 are not read.
                cartItem.setCartItemId(cur.getString(0));
                cartItem.setItemSpec1(cur.getString(2));
                cartItem.setItemSpec2(cur.getString(3));
                cartItem.setEquipmentId(cur.getString(4));
                cartItem.setEquipmentName(cur.getString(0));
                cartItem.setEquipmentNameIndex(cur.getString(0));
                cartItem.setEquipClass(cur.getString(16));
                cartItem.setCategory(cur.getString(17));
                cartItem.setJobSiteZip(cur.getString(12));
                cartItem.setJobSiteCity(cur.getString(10));
                cartItem.setStartDate(cur.getLong(14));
                cartItem.setEndDate(cur.getLong(15));
                cartItem.setEquipQty(cur.getInt(18));
                cartItem.setBranchCode(cur.getString(6));
                cartItem.setPrice(cur.getString(5));
                cartItem.setJobSiteAddress(cur.getString(9));
                cartItem.setLocationBranchCodeActual(cur.getString(21));
                cartItem.setLoggedInUserMailId(cur.getString(1));
                cartItem.setDescription(cur.getString(8));
                // the user's country, the company code of the rate requests
                cartItem.setCountryCode(cur.getString(20));
                // An item is flagged when its equipment id is in the list read before the loop;
                // e.g. a list of A and B with id B gives selected, and any other id leaves
                // setSelected uncalled.
                if (selectedEquiplist.contains(cartItem.getEquipmentId()))
                    cartItem.setSelected(true);
                cartItem.setCartSearch(cartDetailsReqObj);

                itemList.add(cartItem);
            }
        }
        AppLogger.debug("HercDBManager", "itemList after update  ==" + itemList.size());

        // Marking success before endTransaction commits the transaction; nothing here writes, so
        // this just closes it.
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
        return itemList;
    }


    /**
     * Returns column 12 (the one getCartItems maps to job site zip) from the first row of the
     * email, or null when the email has no rows.
     */
    public String getZipCode(String emailId) {

        String zipCode = null;
        mDb.beginTransaction();
        AppLogger.debug("HercDBManager", "getCartDatafromDB");


        // select all from database
        Cursor cur = mDb.query("HertzCartTable", null, "loggedinusermailid=?", new String[]{emailId}, null, null, null);

        AppLogger.debug("HercDBManager", "Count  Get Data  , cart count = " + cur.getCount());

        if (cur != null && cur.getCount() > 0) {
            // the zip code is taken from the first row only
            while (cur.moveToNext()) {
                zipCode = cur.getString(12);
                break;

            }
        }
        AppLogger.debug("HercDBManager", "dbzipcode   ==" + zipCode);

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
        return zipCode;
    }

    /** Same as getZipCode. */
    public String getSavedZipCode(String emailId) {
        return getZipCode(emailId);
    }

    /**
     * Counts the email's rows whose name index, both specs and equipment class all equal the
     * item's; e.g. the same item added twice under one email gives 2, and no match gives 0.
     */
    public int countMatchingItems(CartItem cartItem, String email) {
        // The value is bound as a parameter, so it is compared as it is, quotes included.
        String cleanedName = cartItem.getEquipmentNameIndex();

        mDb.beginTransaction();
        String comand = "select * from HertzCartTable"
                + " where equipmentnameindex"
                + " = ? AND " + "itemspec1 = ? AND " + " itemspec2 = ? AND equipClass = ? AND loggedinusermailid = ?";

        Cursor cur = mDb.rawQuery(comand, new String[]{cleanedName, cartItem.getItemSpec1(), cartItem.getItemSpec2(), cartItem.getEquipClass(), email});
        AppLogger.debug("HercDBManager", "Count  Get Data  , cart count = " + cur.getCount());

        int count = 0;

        if (cur != null && cur.getCount() > 0) {
            count = cur.getCount();
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
        return count;
    }


    /**
     * Adds up equipQty across the email's rows, e.g. rows of 2 and 3 give 5, and no rows give 0;
     * only that one column is selected, so it is found by name.
     */
    public int sumEquipQty(String email) {
        mDb.beginTransaction();

        int augTotal = 0;

        String command = "equipQty";
         Cursor cur = mDb.query("HertzCartTable", new String[]{command}, "loggedinusermailid=?", new String[]{email}, null, null, null);

        if (cur != null && cur.getCount() > 0) {

             while (cur.moveToNext()) {
                 int pickedQuantity = cur.getInt(cur.getColumnIndex("equipQty"));
                 augTotal += pickedQuantity;
             }
         }

        mDb.endTransaction();
        return augTotal;
    }

    /** Same as sumEquipQty. */
    public int getItemCount(String email) {
        return sumEquipQty(email);
    }

    /**
     * Removes only that email's rows, with the email bound as an argument. The session cart count
     * is reset only when at least one row went, so an already empty cart leaves it as it was.
     */
    public void deleteByEmail(String emailid) {
        mDb.beginTransaction();

        String q = "delete from HertzCartTable"
                + " where loggedinusermailid = " + emailid;
        int rowsDeleted = mDb.delete("HertzCartTable", "loggedinusermailid=?", new String[]{emailid});
        AppLogger.debug("HercDBManager", "Count  Get Data  , rowsdeletedt = " + rowsDeleted);
        if (rowsDeleted > 0) {
            AppLogger.debug("HercDBManager", "db deleted successfully");
            AppSession.setCartItemCount(0);
        }


        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }


    /**
     * Removes the rows of all users. A delete statement returns no result rows, so the zero-count
     * check is what resets the session cart count.
     */
    public void deleteAll() {
        mDb.beginTransaction();

        String q = "delete from HertzCartTable";
        Cursor cur = mDb.rawQuery(q, null);

        if (cur != null && cur.getCount() == 0) {
            AppLogger.debug("HercDBManager", "db deleted successfully");
            AppSession.setCartItemCount(0);
        }


        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. it's
     * becomes it''s; input without quotes comes back unchanged.
     */
    public String escapeQuotes(String inputStr) {

        if (inputStr.contains("'")) {
            inputStr = inputStr.replaceAll("'", "''");
        }

        return inputStr;

    }

    /**
     * Writes the argument into loggedinusermailid on every row, since the where clause is null.
     */
    public void updateEmail(String contactNum) {
        mDb.beginTransaction();
        AppLogger.debug("HercDBManager", "updateDBDateandPriceValue  start() pricee=");
        try {
            ContentValues cv = new ContentValues();

            cv.put("loggedinusermailid", contactNum);

            mDb.update("HertzCartTable", cv, null, null);
        } catch (Exception ex) {
            AppLogger.error("HercDBManager", "Exception in updateDBDateVlaue =" + ex.getMessage());
        } finally {
            // Because these calls sit in finally, the transaction is committed even after an
            // exception has been caught and logged.
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
        }
    }


    /**
     * Overwrites the job site zip, city and address, the branch code and the actual location
     * branch code on every row. Mind the order: the third argument goes to
     * locationbranchCodeactual and the fourth to branchCode.
     */
    public void updateLocation(String zip, String city, String lbCodeactual, String branchCode, String jobSiteAddress) {
        mDb.beginTransaction();
        AppLogger.debug("HercDBManager", "updateDBLocValue  start() pricee=");
        try {
            ContentValues cv = new ContentValues();

            cv.put("jobSiteZip", zip);
            cv.put("jobSiteCity", city);
            cv.put("branchCode", branchCode);
            cv.put("jobSiteAddress", jobSiteAddress);
            cv.put("locationbranchCodeactual", lbCodeactual);

            mDb.update("HertzCartTable", cv, null, null);
        } catch (Exception ex) {
            AppLogger.error("HercDBManager", "Exception in updateDBDateVlaue =" + ex.getMessage());
        } finally {
            // As in updateEmail, the transaction is committed even when the update threw.
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
        }
    }

    /** Same as updateLocation, with the arguments in the same order. */
    public void saveLocation(String zip, String city, String lbCodeactual, String branchCode, String jobSiteAddress) {
        updateLocation(zip, city, lbCodeactual, branchCode, jobSiteAddress);
    }

    /** Same as updateLocation, with the arguments in the same order. */
    public void updateJobSite(String zip, String city, String lbCodeactual, String branchCode, String jobSiteAddress) {
        updateLocation(zip, city, lbCodeactual, branchCode, jobSiteAddress);
    }


}
