/*
 * Creates and maintains a local SQLite database holding one cart table, whose rows keep an
 * equipment item, the user's mail id, pickup branch, job-site details, start and end dates and
 * quantity. The open helper calls onCreate on first open and onUpgrade or onDowngrade when
 * DATABASE_VERSION differs from the stored one; both version paths drop and rebuild the table, so
 * any version change empties the cart.
 */
package com.lansara.hercmobileapp.cart;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lansara.hercmobileapp.util.AppLogger;

public class CartDatabaseHelper extends SQLiteOpenHelper {


    public static final String CART_DATABASE_NAME = "CART01.db";
    /**
     * Changing this value in either direction wipes every stored cart row on the next open.
     */
    private static final int DATABASE_VERSION = 1;


    public CartDatabaseHelper(Context context) {
        super(context, CART_DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Column names exist only as locals here, so any code reading or writing the table must
        // repeat the same literal strings.
        String COLUMN_EQUIPMENT_ITEM_INDEX = "equipmentnameindex";
        String COLUMN_USER_MAILID_ITEM_EQUIPMENT = "loggedinusermailid";
        String COLUMN_SPECILIATY_ONE = "itemspec1";
        String COLUMN_SPECILIATY_TWO = "itemspec2";
        String COLUMN_SPECILIATY_THREE = "itemspec3";
        String COLUMN_EQUIPMENT_ITEM_PRICE = "itemprice";
        String COLUMN_EQUIPMENT_PICKUP_BRANCHCODE = "branchCode";
        String COLUMN_JOBSITE_CONTACTNAME = "jobSiteContact";
        String COLUMN_JOBSITE_PHONENUMBER = "jobSitePhone";
        String COLUMN_JOBSITE_ADDRESS = "jobSiteAddress";
        String COLUMN_JOBSITE_CITY = "jobSiteCity";
        String COLUMN_JOBSITE_STATE = "jobSiteState";
        String COLUMN_JOBSITE_ZIP_CODE = "jobSiteZip";
        String COLUMN_JOBSITE_PURCHASE_ORDER = "purchaseOrder";
        String COLUMN_JOBSITE_START_DATE = "startDate";
        String COLUMN_JOBSITE_END_DATE = "endDate";
        String COLUMN_JOBSITE_EQUIP_CLASS = "equipClass";
        String COLUMN_JOBSITE_EQUIP_CATG = "equipCatg";
        String COLUMN_CART_EQUIP_QTY = "equipQty";
        String COLUMN_MEMBERSHIP_TIER = "ismEspUser";
        String COLUMN_COUNTRY_CODE = "usercountrycode";
        String COLUMN_LOCATION_BRNCH = "locationbranchCodeactual";
        String COLUMN_ELEMENT_ID = "elementID";


        // IF NOT EXISTS makes this a no-op when the table is present. Dates are INTEGER and
        // quantity INT; every other column is TEXT, so prices and codes are stored as strings.
        String tableCreateStmt = "CREATE TABLE IF NOT EXISTS HertzCartTable (" +
                COLUMN_EQUIPMENT_ITEM_INDEX + " TEXT," +
                COLUMN_USER_MAILID_ITEM_EQUIPMENT + " TEXT," +
                COLUMN_SPECILIATY_ONE + " TEXT," +
                COLUMN_SPECILIATY_TWO + " TEXT," +
                COLUMN_SPECILIATY_THREE + " TEXT," +
                COLUMN_EQUIPMENT_ITEM_PRICE + " TEXT," +

                COLUMN_EQUIPMENT_PICKUP_BRANCHCODE + " TEXT," +


                COLUMN_JOBSITE_CONTACTNAME + " TEXT," +
                COLUMN_JOBSITE_PHONENUMBER + " TEXT," +
                COLUMN_JOBSITE_ADDRESS + " TEXT," +
                COLUMN_JOBSITE_CITY + " TEXT," +

                COLUMN_JOBSITE_STATE + " TEXT," +
                COLUMN_JOBSITE_ZIP_CODE + " TEXT," +
                COLUMN_JOBSITE_PURCHASE_ORDER + " TEXT," +
                COLUMN_JOBSITE_START_DATE + " INTEGER," +
                COLUMN_JOBSITE_END_DATE + " INTEGER," +
                COLUMN_JOBSITE_EQUIP_CLASS + " TEXT," +
                COLUMN_JOBSITE_EQUIP_CATG + " TEXT," +

                COLUMN_CART_EQUIP_QTY + " INT," +
                COLUMN_MEMBERSHIP_TIER + " TEXT," +

                COLUMN_COUNTRY_CODE + " TEXT," +

                COLUMN_LOCATION_BRNCH + " TEXT,"+

                COLUMN_ELEMENT_ID + " TEXT)";




        AppLogger.debug("DBHelper", tableCreateStmt);

        // Errors are caught and only logged, so onCreate returns normally and the open is not
        // aborted here.
        try {
            sqLiteDatabase.execSQL(tableCreateStmt);
        } catch (Exception excep) {
            AppLogger.debug("DBHelper", excep.getMessage());
        }

    }


    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion,
                            int newVersion) {
        // Delegating replaces the default helper behavior, which throws on a lower version, with
        // the same drop and rebuild.
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping first is needed because the create statement skips an existing table, so the
        // old schema would otherwise survive.
        db.execSQL("DROP TABLE IF EXISTS HertzCartTable");
        onCreate(db);
    }

}
