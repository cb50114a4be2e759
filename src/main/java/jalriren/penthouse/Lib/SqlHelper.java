/*
 * Builds and migrates the app's SQLite schema through Android's SQLiteOpenHelper. The schema
 * covers tables such as Base, Unit, Person, Period, Charge, Cost, CostGroup, CostSharing, Bill,
 * Setting, SharingType and MsgTemplate, plus a view that totals cost shares per unit. onCreate
 * writes the current schema in one pass and seeds the lookup and template rows. onUpgrade brings
 * an older database forward by calling one private step per schema version. Most steps change a
 * table by copying it into sqlitestudio_temp_table, dropping it, recreating it with the new
 * columns and copying the rows back with defaults for the new ones. A new install never runs those
 * steps, so any schema change has to be made both in onCreate and in a new step.
 */
package jalriren.penthouse.Lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper stores this number in the database file. It calls onUpgrade when the stored
     * value is lower and onCreate when the stored value is 0, and by default it throws when the
     * stored value is higher. A new step guarded by oldVersion < N only runs if this constant is
     * raised to at least N. While the constant stays 230, a database already at 230 never reaches
     * a step written for 240.
     */
    public static final int DATABASE_VERSION = 230;

    /**
     * name is the database file name, and null gives an in-memory database. The null factory keeps
     * the default cursor type. Nothing is opened here: SQLiteOpenHelper opens the file, and runs
     * onCreate or onUpgrade, on the first getReadableDatabase or getWritableDatabase call.
     */
    public SqlHelper(Context context,String name) {

        super(context, name, null, DATABASE_VERSION);
    }

    /**
     * Runs once, when the stored version is 0 as in a new file, inside the transaction
     * SQLiteOpenHelper opens. Any statement that throws here aborts the creation, so no half-built
     * schema is marked as version 230. Each CREATE and seed row here mirrors what the full upgrade
     * chain leaves behind.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db.isOpen()) {
            // Base has no primary key and is created empty. Steps 130 and 150, which read its
            // first Id, only ever run on upgrades. The column list equals the one step 210 builds,
            // ending with Flags, so new and upgraded databases share one shape.
            db.execSQL("CREATE TABLE Base (\n" +
                    "    Id              INTEGER,\n" +
                    "    Name            TEXT,\n" +
                    "    ManagerFamily   TEXT,\n" +
                    "    ManagerMobileNo TEXT,\n" +
                    "    Bank            INTEGER,\n" +
                    "    AccNo           TEXT,\n" +
                    "    CardNo          TEXT,\n" +
                    "    ShabaNo         TEXT,\n" +
                    "    Address         TEXT,\n" +
                    "    Mode            INTEGER,\n" +
                    "    OcPreBalance    INTEGER,\n" +
                    "    OcTotalCost     INTEGER,\n" +
                    "    OcTotalCharge   INTEGER,\n" +
                    "    OwPreBalance    INTEGER,\n" +
                    "    OwTotalCost     INTEGER,\n" +
                    "    OwTotalCharge   INTEGER,\n" +
                    "    Penalty         INTEGER,\n" +
                    "    PenaltyDLine    INTEGER,\n" +
                    "    Penalty2        INTEGER,\n" +
                    "    Bonus           INTEGER,\n" +
                    "    BonusPeriod     INTEGER,\n" +
                    "    Flags           INTEGER\n" +
                    ");");
            // Setting is keyed by Name, so a second row with the same Name fails. Step 130 inserts
            // a PublishOldPersons row when it creates this table; nothing is inserted here, so a
            // new database starts with an empty Setting table.
            db.execSQL("CREATE TABLE Setting (\n" +
                    "Name   TEXT    PRIMARY KEY,\n" +
                    "Value  TEXT,\n" +
                    "Status INTEGER\n" +
                    ");\n");
            // The layout matches what step 140 builds, with ExtraCriteria last. CGId is
            // AUTOINCREMENT, so the seed rows below, which leave CGId out, get consecutive ids in
            // insert order, 1 to 10 on a new file.
            db.execSQL("CREATE TABLE 'CostGroup'( 'CGId'     INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                    " 'Name'     TEXT,\n" +
                    " 'FundType' INTEGER,\n" +
                    " 'SharingType'     INTEGER,\n" +
                    " 'BillNo'   TEXT\n" +
                    ", 'ExtraCriteria' TEXT\n" +
                    ");");

            // TmplTitle is UNIQUE, so inserting a template whose title already exists throws. The
            // seeded templates below give their TmplId explicitly instead of relying on
            // AUTOINCREMENT.
            db.execSQL("CREATE TABLE MsgTemplate (\n" +
                    "TmplId    INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                    "TmplTitle TEXT    UNIQUE,\n" +
                    "Context   TEXT);");
            // Name is declared INTEGER, yet SQLite's type affinity stores non-numeric strings such
            // as the seeded names as TEXT. Id is the primary key, so inserting an Id that already
            // exists raises a constraint error. Steps 170, 211 and 230 depend on exactly that.
            db.execSQL("CREATE TABLE 'SharingType' (\n" +
                    " 'Id'  INTEGER,\n" +
                    " 'Name'  INTEGER,\n" +
                    "  PRIMARY KEY('Id')\n" +
                    ");");
            db.execSQL("CREATE TABLE 'Period' (\n" +
                    " 'PId'  INTEGER,\n" +
                    " 'StartDate'  INTEGER,\n" +
                    " 'EndDate'  INTEGER,\n" +
                    " 'OcPreBalance'  INTEGER,\n" +
                    " 'OwPreBalance'  INTEGER,\n" +
                    " 'Status'  INTEGER,\n" +
                    "  PRIMARY KEY('PId')\n" +
                    ");");
            // PayId starts empty on a new database. Steps 130 and 150, which fill it from the Base
            // Id, only run during upgrades.
            db.execSQL("CREATE TABLE 'Person' (\n" +
                    " 'Id'  INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                    " 'Name'  TEXT,\n" +
                    " 'Family'  TEXT,\n" +
                    " 'TelNo'  TEXT,\n" +
                    " 'Mobile1'  TEXT,\n" +
                    " 'Mobile2'  TEXT,\n" +
                    " 'Email'  TEXT,\n" +
                    " 'IsDirector'  INTEGER,\n" +
                    " 'PayId'  INTEGER\n" +
                    ");");
            // No is an INTEGER PRIMARY KEY without AUTOINCREMENT, so it is the rowid itself.
            // UnitName is NOT NULL, so inserting a unit without a name fails. The column list,
            // including the four penalty and bonus columns at the end, equals the one step 210
            // builds.
            db.execSQL("CREATE TABLE 'Unit' (\n" +
                    " 'No'  INTEGER PRIMARY KEY,\n" +
                    " 'UnitName'  TEXT    NOT NULL,\n" +
                    " 'Floor'  INTEGER,\n" +
                    " 'Occupier'  INTEGER,\n" +
                    " 'Owner'  INTEGER,\n" +
                    " 'Area'  INTEGER,\n" +
                    " 'PeopleNo'  INTEGER,\n" +
                    " 'Parking'  INTEGER,\n" +
                    " 'EBillNo'  TEXT,\n" +
                    " 'TBillNo'  TEXT,\n" +
                    " 'WBillNo'  TEXT,\n" +
                    " 'GBillNo'  TEXT,\n" +
                    " 'SBillNo'  TEXT,\n" +
                    " 'OBillNo'  TEXT,\n" +
                    " 'OcFixCharge'  INTEGER,\n" +
                    " 'OcPreBalance'  INTEGER,\n" +
                    " 'OwFixCharge'  INTEGER,\n" +
                    " 'OwPreBalance'  INTEGER,\n" +
                    " 'UnitType'  INTEGER,\n" +
                    " 'IsVacant'  INTEGER,\n" +

                    " 'OcPenalty'    INTEGER,\n" +
                    " 'OwPenalty'    INTEGER,\n" +
                    " 'OcBonus'      INTEGER,\n" +
                    " 'OwBonus'      INTEGER\n" +

                    ");");
            // The column list equals the one step 160 builds, with ReceiptId last.
            db.execSQL("CREATE TABLE 'Charge' (\n" +
                    " 'Id'  INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                    " 'UnitNo'  INTEGER,\n" +
                    " 'PId'  INTEGER,\n" +
                    " 'PersonId'  INTEGER,\n" +
                    " 'Amount'  INTEGER,\n" +
                    " 'PayDate'  INTEGER,\n" +
                    " 'FundType'  INTEGER,\n" +
                    " 'Status'  INTEGER,\n" +
                    " 'Dsc'  TEXT,\n" +
                    " 'ReceiptId' INTEGER\n" +
                    ");");
            db.execSQL("CREATE TABLE 'Cost' (\n" +
                    " 'CId'      INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                    " 'CGId'     INTEGER,\n" +
                    " 'PId'      INTEGER,\n" +
                    " 'Amount'   INTEGER,\n" +
                    " 'CostDate' INTEGER,\n" +
                    " 'PayId'    INTEGER,\n" +
                    " 'FromDate' INTEGER,\n" +
                    " 'ToDate'   INTEGER,\n" +
                    " 'Dsc'      TEXT\n" +
                    ");");
            db.execSQL("CREATE TABLE 'CostSharing' (\n" +
                    " 'Id'       INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                    " 'UnitNo'   INTEGER,\n" +
                    " 'FundType' INTEGER,\n" +
                    " 'CostId'   INTEGER,\n" +
                    " 'Amount'   INTEGER\n" +
                    ");");
            db.execSQL(" CREATE TABLE 'Bill' (\n" +
                    " 'Id'       INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                    " 'BillNo'   TEXT,\n" +
                    " 'PayId'    TEXT,\n" +
                    " 'DeadLine' INTEGER,\n" +
                    " 'UnitNo'   INTEGER,\n" +
                    " 'BillType' INTEGER,\n" +
                    " 'Status'   INTEGER\n" +
                    ");");
            // Totals CostSharing per unit: FundType 1 amounts go to OcTotalCost, FundType 2
            // amounts go to OwTotalCost, and any other FundType counts toward neither. A unit with
            // shares (1, 500), (2, 200) and (1, 100) yields OcTotalCost 600 and OwTotalCost 200. A
            // unit with no CostSharing rows has no row in the view at all.
            db.execSQL("CREATE VIEW TotalCostUnit AS\n" +
                    "       SELECT UnitNo,\n" +
                    "           SUM(CASE FundType WHEN 1 THEN Amount ELSE 0 END)  OcTotalCost,\n" +
                    "           SUM(CASE FundType WHEN 2 THEN Amount ELSE 0 END)  OwTotalCost\n" +
                    "       FROM CostSharing\n" +
                    "       GROUP BY UnitNo;");

            //Insert sharing types
            db.execSQL("INSERT INTO SharingType VALUES(1,'براساس متراژ')");
            db.execSQL("INSERT INTO SharingType VALUES(2,'براساس نفرات')");
            db.execSQL("INSERT INTO SharingType VALUES(3,'مساوی میان همه واحدها')");
            db.execSQL("INSERT INTO SharingType VALUES(4,'مساوی میان همه واحد های پر')");
            db.execSQL("INSERT INTO SharingType VALUES(5,'فقط واحد های پارکینگ دار')");
            db.execSQL("INSERT INTO SharingType VALUES(6,'فقط واحد های مسکونی')");
            db.execSQL("INSERT INTO SharingType VALUES(7,'فقط واحد های اداری')");
            db.execSQL("INSERT INTO SharingType VALUES(8,'فقط واحد های تجاری')");
            db.execSQL("INSERT INTO SharingType VALUES(9,'مساوی میان واحد های منتخب')");
            // Ids 9 to 12 are the same rows the upgrade path adds: step 140 adds 9, step 170 or
            // step 211 adds 10, and step 230 adds 11 and 12. Upgraded and new databases therefore
            // end with the same twelve ids.
            db.execSQL("INSERT INTO SharingType VALUES(10,'پرداخت از محل شارژ ثابت')");
            db.execSQL("INSERT INTO SharingType VALUES(11,'براساس طبقات')");
            db.execSQL("INSERT INTO SharingType VALUES(12,'براساس متراژ-نفرات(50%-50%)')");


            //Insert Cost Names
            db.execSQL("INSERT INTO CostGroup(Name,SharingType,FundType,BillNo) VALUES('آب',2,1,'')");
            // The column list puts SharingType before FundType, unlike the table. In each of these
            // rows, the second value is the sharing type and the third is the fund type.
            // ExtraCriteria is not given, so it stays NULL here, whereas step 140 writes '' into
            // it for groups it copies.
            db.execSQL("INSERT INTO CostGroup(Name,SharingType,FundType,BillNo) VALUES('برق مشترک',1,1,'')");
            db.execSQL("INSERT INTO CostGroup(Name,SharingType,FundType,BillNo) VALUES('گاز',1,1,'')");
            db.execSQL("INSERT INTO CostGroup(Name,SharingType,FundType,BillNo) VALUES('تعمیر آسانسور',1,1,'')");
            db.execSQL("INSERT INTO CostGroup(Name,SharingType,FundType,BillNo) VALUES('تعمیر موتور خانه',1,1,'')");
            db.execSQL("INSERT INTO CostGroup(Name,SharingType,FundType,BillNo) VALUES('نظافت',1,1,'')");
            db.execSQL("INSERT INTO CostGroup(Name,SharingType,FundType,BillNo) VALUES('خرید لوازم نظافت',1,1,'')");
            // In this row and the next, 3 is the sharing type and 2 is the fund type.
            db.execSQL("INSERT INTO CostGroup(Name,SharingType,FundType,BillNo) VALUES('تعمیر اساسی موتور خانه',3,2,'')");
            db.execSQL("INSERT INTO CostGroup(Name,SharingType,FundType,BillNo) VALUES('ایزوگام پشت بام',3,2,'')");
            db.execSQL("INSERT INTO CostGroup(Name,SharingType,FundType,BillNo) VALUES('تعمیرات جزیی',3,1,'')");

            //Msg Template
            db.execSQL("INSERT INTO MsgTemplate VALUES(1,'ثبت نام در کانال تلگرام','سلام\n" +
                    "لطفا درکانال زیر عضو شوید.\n" +
                    "ازین ببعد پیام های ساختمان ازین طریق به اطلاع شما می رسد\n" +
                    "مدیرساختمان @Manager\n" +
                    "شناسه پرداخت شما:@PayId\n" +
                    "@Channel')");
            // Each body keeps its literal line breaks and @-prefixed tokens such as @Complex,
            // @Period and @Pay inside the stored text. SQLite accepts the newline characters
            // inside the quoted literal.
            db.execSQL("INSERT INTO MsgTemplate VALUES(2,'درخواست پرداخت شارژ ماهیانه','@Complex\n" +
                    " صورتحساب شارژ ماهیانه\n" +
                    " دوره:@Period\n" +
                    " مبلغ بدهی:@Pay\n" +
                    " پرداخت از طریق درگاه پرداخت بانکی\n" +
                    " @PayAddress\n" +
                    "')");
            db.execSQL("INSERT INTO MsgTemplate VALUES(3,'قبوض ساکنین','باسلام\n" +
                    "قبض @Bill\n" +
                    "شناسه قبض: @BillId\n" +
                    "شناسه پرداخت: @BillNo\n" +
                    "مبلغ:@BillPay\n" +
                    "مهلت پرداخت: @BillDate\n" +
                    "پرداخت از طریق درگاه اینترنتی:\n" +
                    "@BillGate')");
            // This row and the next reproduce what step 180 leaves on an older database: that step
            // inserts a template with this title and body as id 4, and it shifts the older notice
            // from 4 to 10. That is why ids 5 to 9 are left free.
            db.execSQL("INSERT INTO MsgTemplate VALUES(4,'صورتحساب هزینه','سلام\n" +
                    "@Cost\n" +
                    "تاریخ:@CostDate\n" +
                    "مبلغ:@Amount\n" +
                    "سهم شما:@Share\n" +
                    "باتشکر.@Manager')");
            db.execSQL("INSERT INTO MsgTemplate VALUES(10,'اطلاعیه زمان جمع آوری زباله','سلام\n" +
                    "زمان جمع آوری زباله راس ساعت 9 شب می باشد.لطفا حداکثر 10 دقیقه قبل از آن کیسه زباله را کنار درب آپارتمان قرار دهید\n" +
                    "باتشکر.@Manager')");
        }
    }

    /**
     * Upgrade steps run oldest first, and each one checks oldVersion on its own, so a database at
     * 150 runs the 160, 170, 180, 210, 211 and 230 steps in that order. The order matters because
     * later steps read columns that earlier ones add: 170 rebuilds Base without SendCostSMS, 180
     * adds SendCostSMS, and 210 copies it into Flags. The first step that throws ends the chain.
     * The exception goes on to SQLiteOpenHelper, which rolls the whole upgrade back, so the
     * database keeps its old version and every step is tried again at the next open.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every step receives the same unchanged oldVersion. A database at 120 therefore runs all
        // nine steps, and one at 229 runs only the 230 step.
        try{
            doChangeVesion130( db,  oldVersion,  newVersion);
            doChangeVesion140( db,  oldVersion,  newVersion);
            doChangeVesion150( db,  oldVersion,  newVersion);
            doChangeVesion160( db,  oldVersion,  newVersion);
            doChangeVesion170( db,  oldVersion,  newVersion);
            doChangeVesion180( db,  oldVersion,  newVersion);
            doChangeVesion210( db,  oldVersion,  newVersion);
            doChangeVesion211(db,oldVersion,newVersion);
            doChangeVesion230(db,oldVersion,newVersion);
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    /**
     * Adds sharing types 11 and 12 to databases below 230. Both inserts share one try, so if id 11
     * already exists, its constraint error jumps to the empty catch and 12 is not inserted either.
     * The swallowed error never reaches onUpgrade, so the chain carries on.
     */
    private void doChangeVesion230(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion < 230){
            try {
                db.execSQL("INSERT INTO SharingType VALUES(11,'براساس طبقات')");
                db.execSQL("INSERT INTO SharingType VALUES(12,'براساس متراژ-نفرات(50%-50%)')");
            } catch (Exception error) {
            }
        }
    }

    /**
     * Inserts sharing type 10 and swallows the constraint error if that id is already present. For
     * a database below 170, step 170 has already inserted id 10 in this same run, so this insert
     * fails and is ignored. Only a database at 170 or above that lacks the row gains it here.
     */
    private void doChangeVesion211(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion < 211){
            try {
                db.execSQL("INSERT INTO SharingType VALUES(10,'پرداخت از محل شارژ ثابت')");
            } catch (Exception error) {
            }
        }
    }

    /**
     * Rebuilds Unit to add OcPenalty, OwPenalty, OcBonus and OwBonus. It then rebuilds Base so
     * that its last column becomes Flags, filled from the SendCostSMS value that step 180 added.
     */
    private void doChangeVesion210(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion < 210){
            db.execSQL("PRAGMA foreign_keys = 0;");
            // CREATE TABLE ... AS SELECT * copies only rows and column names, dropping types, the
            // primary key and NOT NULL. That is why Unit is recreated afterwards from a full
            // definition rather than renamed back.
            db.execSQL("CREATE TABLE sqlitestudio_temp_table AS SELECT *\n" +
                    "                                       FROM Unit;");
            db.execSQL("DROP TABLE Unit;");
            db.execSQL("CREATE TABLE Unit (\n" +
                    "    [No]         INTEGER PRIMARY KEY,\n" +
                    "    UnitName     TEXT    NOT NULL,\n" +
                    "    Floor        INTEGER,\n" +
                    "    Occupier     INTEGER,\n" +
                    "    Owner        INTEGER,\n" +
                    "    Area         INTEGER,\n" +
                    "    PeopleNo     INTEGER,\n" +
                    "    Parking      INTEGER,\n" +
                    "    EBillNo      TEXT,\n" +
                    "    TBillNo      TEXT,\n" +
                    "    WBillNo      TEXT,\n" +
                    "    GBillNo      TEXT,\n" +
                    "    SBillNo      TEXT,\n" +
                    "    OBillNo      TEXT,\n" +
                    "    OcFixCharge  INTEGER,\n" +
                    "    OcPreBalance INTEGER,\n" +
                    "    OwFixCharge  INTEGER,\n" +
                    "    OwPreBalance INTEGER,\n" +
                    "    UnitType     INTEGER,\n" +
                    "    IsVacant     INTEGER,\n" +
                    "    OcPenalty    INTEGER,\n" +
                    "    OwPenalty    INTEGER,\n" +
                    "    OcBonus      INTEGER,\n" +
                    "    OwBonus      INTEGER\n" +
                    ");");
            // Columns are named on both sides because the old and new tables differ in width. The
            // 20 copied columns keep their values, and the four new ones get the literal 0. For
            // example, unit No 3 comes back as No 3 with OcPenalty, OwPenalty, OcBonus and OwBonus
            // all 0.
            db.execSQL("INSERT INTO Unit (\n" +
                    "                     [No],\n" +
                    "                     UnitName,\n" +
                    "                     Floor,\n" +
                    "                     Occupier,\n" +
                    "                     Owner,\n" +
                    "                     Area,\n" +
                    "                     PeopleNo,\n" +
                    "                     Parking,\n" +
                    "                     EBillNo,\n" +
                    "                     TBillNo,\n" +
                    "                     WBillNo,\n" +
                    "                     GBillNo,\n" +
                    "                     SBillNo,\n" +
                    "                     OBillNo,\n" +
                    "                     OcFixCharge,\n" +
                    "                     OcPreBalance,\n" +
                    "                     OwFixCharge,\n" +
                    "                     OwPreBalance,\n" +
                    "                     UnitType,\n" +
                    "                     IsVacant,\n" +
                    "                     OcPenalty,\n" +
                    "                     OwPenalty,\n" +
                    "                     OcBonus,\n" +
                    "                     OwBonus\n" +
                    "                 )\n" +
                    "                 SELECT \"No\",\n" +
                    "                        UnitName,\n" +
                    "                        Floor,\n" +
                    "                        Occupier,\n" +
                    "                        Owner,\n" +
                    "                        Area,\n" +
                    "                        PeopleNo,\n" +
                    "                        Parking,\n" +
                    "                        EBillNo,\n" +
                    "                        TBillNo,\n" +
                    "                        WBillNo,\n" +
                    "                        GBillNo,\n" +
                    "                        SBillNo,\n" +
                    "                        OBillNo,\n" +
                    "                        OcFixCharge,\n" +
                    "                        OcPreBalance,\n" +
                    "                        OwFixCharge,\n" +
                    "                        OwPreBalance,\n" +
                    "                        UnitType,\n" +
                    "                        IsVacant,\n" +
                    "                        0,0,0,0\n" +
                    "                   FROM sqlitestudio_temp_table;");
            // The Base rebuild below reuses the name sqlitestudio_temp_table. This DROP must
            // therefore run first, or the next CREATE TABLE ... AS would fail because the table
            // already exists.
            db.execSQL("DROP TABLE sqlitestudio_temp_table;");
            db.execSQL("PRAGMA foreign_keys = 1;");

            db.execSQL("PRAGMA foreign_keys = 0;");
            db.execSQL("CREATE TABLE sqlitestudio_temp_table AS SELECT *\n" +
                    "                                          FROM Base;");
            db.execSQL("DROP TABLE Base;");
            db.execSQL("CREATE TABLE Base (\n" +
                    "    Id              INTEGER,\n" +
                    "    Name            TEXT,\n" +
                    "    ManagerFamily   TEXT,\n" +
                    "    ManagerMobileNo TEXT,\n" +
                    "    Bank            INTEGER,\n" +
                    "    AccNo           TEXT,\n" +
                    "    CardNo          TEXT,\n" +
                    "    ShabaNo         TEXT,\n" +
                    "    Address         TEXT,\n" +
                    "    Mode            INTEGER,\n" +
                    "    OcPreBalance    INTEGER,\n" +
                    "    OcTotalCost     INTEGER,\n" +
                    "    OcTotalCharge   INTEGER,\n" +
                    "    OwPreBalance    INTEGER,\n" +
                    "    OwTotalCost     INTEGER,\n" +
                    "    OwTotalCharge   INTEGER,\n" +
                    "    Penalty         INTEGER,\n" +
                    "    PenaltyDLine    INTEGER,\n" +
                    "    Penalty2        INTEGER,\n" +
                    "    Bonus           INTEGER,\n" +
                    "    BonusPeriod     INTEGER,\n" +
                    "    Flags           INTEGER\n" +
                    ");");
            // The SELECT writes the old SendCostSMS value into Flags. A row with SendCostSMS 1
            // ends with Flags 1, and a row left at 0 by step 180 ends with Flags 0.
            db.execSQL("INSERT INTO Base (\n" +
                    "                     Id,\n" +
                    "                     Name,\n" +
                    "                     ManagerFamily,\n" +
                    "                     ManagerMobileNo,\n" +
                    "                     Bank,\n" +
                    "                     AccNo,\n" +
                    "                     CardNo,\n" +
                    "                     ShabaNo,\n" +
                    "                     Address,\n" +
                    "                     Mode,\n" +
                    "                     OcPreBalance,\n" +
                    "                     OcTotalCost,\n" +
                    "                     OcTotalCharge,\n" +
                    "                     OwPreBalance,\n" +
                    "                     OwTotalCost,\n" +
                    "                     OwTotalCharge,\n" +
                    "                     Penalty,\n" +
                    "                     PenaltyDLine,\n" +
                    "                     Penalty2,\n" +
                    "                     Bonus,\n" +
                    "                     BonusPeriod,\n" +
                    "                     Flags\n" +
                    "                 )\n" +
                    "                 SELECT Id,\n" +
                    "                        Name,\n" +
                    "                        ManagerFamily,\n" +
                    "                        ManagerMobileNo,\n" +
                    "                        Bank,\n" +
                    "                        AccNo,\n" +
                    "                        CardNo,\n" +
                    "                        ShabaNo,\n" +
                    "                        Address,\n" +
                    "                        Mode,\n" +
                    "                        OcPreBalance,\n" +
                    "                        OcTotalCost,\n" +
                    "                        OcTotalCharge,\n" +
                    "                        OwPreBalance,\n" +
                    "                        OwTotalCost,\n" +
                    "                        OwTotalCharge,\n" +
                    "                        Penalty,\n" +
                    "                        PenaltyDLine,\n" +
                    "                        Penalty2,\n" +
                    "                        Bonus,\n" +
                    "                        BonusPeriod,\n" +
                    "                        SendCostSMS\n" +
                    "                   FROM sqlitestudio_temp_table;");
            db.execSQL("DROP TABLE sqlitestudio_temp_table;");
            db.execSQL("PRAGMA foreign_keys = 1;");
        }
    }

    /**
     * Moves the existing message templates up to free id 4 for a new template. It then rebuilds
     * Base with an extra SendCostSMS column that starts at 0 on every existing row.
     */
    private void doChangeVesion180(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion < 180)
        {
            // Every template with TmplId 4 or above moves up by 6, while ids 1 to 3 stay put. The
            // notice that step 130 seeded as 4 becomes 10, which is the id onCreate gives it
            // directly.
            db.execSQL("UPDATE MsgTemplate SET TmplId=TmplId+6 WHERE TmplId>=4");
            // Takes the id 4 freed above. Its title must differ from every existing title because
            // TmplTitle is UNIQUE; otherwise this insert throws out of onUpgrade.
            db.execSQL("INSERT INTO MsgTemplate VALUES(4,'صورتحساب هزینه','سلام\n" +
                    "@Cost\n" +
                    "تاریخ:@CostDate\n" +
                    "مبلغ:@Amount\n" +
                    "سهم شما:@Share\n" +
                    "باتشکر.@Manager')");
            db.execSQL("PRAGMA foreign_keys = 0;");
            db.execSQL("CREATE TABLE sqlitestudio_temp_table AS SELECT *\n" +
                    "                                          FROM Base;");

            db.execSQL("DROP TABLE Base");

            db.execSQL("CREATE TABLE Base (\n" +
                    "    Id              INTEGER,\n" +
                    "    Name            TEXT,\n" +
                    "    ManagerFamily   TEXT,\n" +
                    "    ManagerMobileNo TEXT,\n" +
                    "    Bank            INTEGER,\n" +
                    "    AccNo           TEXT,\n" +
                    "    CardNo          TEXT,\n" +
                    "    ShabaNo         TEXT,\n" +
                    "    Address         TEXT,\n" +
                    "    Mode            INTEGER,\n" +
                    "    OcPreBalance    INTEGER,\n" +
                    "    OcTotalCost     INTEGER,\n" +
                    "    OcTotalCharge   INTEGER,\n" +
                    "    OwPreBalance    INTEGER,\n" +
                    "    OwTotalCost     INTEGER,\n" +
                    "    OwTotalCharge   INTEGER,\n" +
                    "    Penalty         INTEGER,\n" +
                    "    PenaltyDLine    INTEGER,\n" +
                    "    Penalty2        INTEGER,\n" +
                    "    Bonus           INTEGER,\n" +
                    "    BonusPeriod     INTEGER,\n" +
                    "    SendCostSMS     INTEGER\n" +
                    ");");
            // The 21 old columns are copied by name, and SendCostSMS gets the literal 0. Step 210
            // reads this column when it fills Flags.
            db.execSQL("INSERT INTO Base (\n" +
                    "                     Id,\n" +
                    "                     Name,\n" +
                    "                     ManagerFamily,\n" +
                    "                     ManagerMobileNo,\n" +
                    "                     Bank,\n" +
                    "                     AccNo,\n" +
                    "                     CardNo,\n" +
                    "                     ShabaNo,\n" +
                    "                     Address,\n" +
                    "                     Mode,\n" +
                    "                     OcPreBalance,\n" +
                    "                     OcTotalCost,\n" +
                    "                     OcTotalCharge,\n" +
                    "                     OwPreBalance,\n" +
                    "                     OwTotalCost,\n" +
                    "                     OwTotalCharge,\n" +
                    "                     Penalty,\n" +
                    "                     PenaltyDLine,\n" +
                    "                     Penalty2,\n" +
                    "                     Bonus,\n" +
                    "                     BonusPeriod\n" +
",                    SendCostSMS)\n" +
                    "                 SELECT Id,\n" +
                    "                        Name,\n" +
                    "                        ManagerFamily,\n" +
                    "                        ManagerMobileNo,\n" +
                    "                        Bank,\n" +
                    "                        AccNo,\n" +
                    "                        CardNo,\n" +
                    "                        ShabaNo,\n" +
                    "                        Address,\n" +
                    "                        Mode,\n" +
                    "                        OcPreBalance,\n" +
                    "                        OcTotalCost,\n" +
                    "                        OcTotalCharge,\n" +
                    "                        OwPreBalance,\n" +
                    "                        OwTotalCost,\n" +
                    "                        OwTotalCharge,\n" +
                    "                        Penalty,\n" +
                    "                        PenaltyDLine,\n" +
                    "                        Penalty2,\n" +
                    "                        Bonus,\n" +
                    "                        BonusPeriod,\n" +
                    "                        0\n" +
                    "                   FROM sqlitestudio_temp_table;");
            db.execSQL("DROP TABLE sqlitestudio_temp_table;");
            db.execSQL("PRAGMA foreign_keys = 1;\n");
        }

    }

    /**
     * Adds sharing type 10 and rebuilds Base so that it gains Penalty, PenaltyDLine, Penalty2,
     * Bonus and BonusPeriod.
     */
    private void doChangeVesion170(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion < 170)
        {
            // Unlike steps 211 and 230, this insert has no try around it. If id 10 already exists,
            // the constraint error propagates out of onUpgrade.
            db.execSQL("INSERT INTO SharingType VALUES(10,'پرداخت از محل شارژ ثابت')");
            //******Change Table Base
            db.execSQL("PRAGMA foreign_keys = 0;");
            db.execSQL("CREATE TABLE sqlitestudio_temp_table AS SELECT *\n" +
                    "                                          FROM Base;");

            db.execSQL("DROP TABLE Base;");

            db.execSQL("CREATE TABLE Base (\n" +
                    "    Id              INTEGER,\n" +
                    "    Name            TEXT,\n" +
                    "    ManagerFamily   TEXT,\n" +
                    "    ManagerMobileNo TEXT,\n" +
                    "    Bank            INTEGER,\n" +
                    "    AccNo           TEXT,\n" +
                    "    CardNo          TEXT,\n" +
                    "    ShabaNo         TEXT,\n" +
                    "    Address         TEXT,\n" +
                    "    Mode            INTEGER,\n" +
                    "    OcPreBalance    INTEGER,\n" +
                    "    OcTotalCost     INTEGER,\n" +
                    "    OcTotalCharge   INTEGER,\n" +
                    "    OwPreBalance    INTEGER,\n" +
                    "    OwTotalCost     INTEGER,\n" +
                    "    OwTotalCharge   INTEGER,\n" +
                    "    Penalty         INTEGER,\n" +
                    "    PenaltyDLine    INTEGER,\n" +
                    "    Penalty2        INTEGER,\n" +
                    "    Bonus           INTEGER,\n" +
                    "    BonusPeriod     INTEGER\n" +
                    ");");
            // Only the 16 columns named in the SELECT survive, and any other column of the old
            // Base is dropped. The five literal zeros fill the five new columns in listed order,
            // so every existing row starts with Penalty, PenaltyDLine, Penalty2, Bonus and
            // BonusPeriod at 0.
            db.execSQL("INSERT INTO Base (\n" +
                    "                     Id,\n" +
                    "                     Name,\n" +
                    "                     ManagerFamily,\n" +
                    "                     ManagerMobileNo,\n" +
                    "                     Bank,\n" +
                    "                     AccNo,\n" +
                    "                     CardNo,\n" +
                    "                     ShabaNo,\n" +
                    "                     Address,\n" +
                    "                     Mode,\n" +
                    "                     OcPreBalance,\n" +
                    "                     OcTotalCost,\n" +
                    "                     OcTotalCharge,\n" +
                    "                     OwPreBalance,\n" +
                    "                     OwTotalCost,\n" +
                    "                     OwTotalCharge,\n" +
                    "                     Penalty,\n" +
                    "                     PenaltyDLine,\n" +
                    "                     Penalty2,\n" +
                    "                     Bonus,\n" +
                    "                     BonusPeriod\n" +
                    "                   )\n" +
                    "                 SELECT Id,\n" +
                    "                        Name,\n" +
                    "                        ManagerFamily,\n" +
                    "                        ManagerMobileNo,\n" +
                    "                        Bank,\n" +
                    "                        AccNo,\n" +
                    "                        CardNo,\n" +
                    "                        ShabaNo,\n" +
                    "                        Address,\n" +
                    "                        Mode,\n" +
                    "                        OcPreBalance,\n" +
                    "                        OcTotalCost,\n" +
                    "                        OcTotalCharge,\n" +
                    "                        OwPreBalance,\n" +
                    "                        OwTotalCost,\n" +
                    "                        OwTotalCharge,\n" +
                    "                        0,0,0,0,0\n" +
                    "                   FROM sqlitestudio_temp_table;");
            db.execSQL("DROP TABLE sqlitestudio_temp_table;");
            db.execSQL("PRAGMA foreign_keys = 1;");
        }
    }

    /**
     * Rebuilds Charge to add ReceiptId, set to 0 on every existing row.
     */
    private void doChangeVesion160(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion < 160)
        {
            //******Change Table Charge
            db.execSQL("PRAGMA foreign_keys = 0;");
            db.execSQL("CREATE TABLE sqlitestudio_temp_table AS SELECT *\n" +
                    "                                          FROM Charge;");
            db.execSQL("DROP TABLE Charge;");
            db.execSQL("CREATE TABLE Charge (\n" +
                    "    Id        INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                    "    UnitNo    INTEGER,\n" +
                    "    PId       INTEGER,\n" +
                    "    PersonId  INTEGER,\n" +
                    "    Amount    INTEGER,\n" +
                    "    PayDate   INTEGER,\n" +
                    "    FundType  INTEGER,\n" +
                    "    Status    INTEGER,\n" +
                    "    Dsc       TEXT,\n" +
                    "    ReceiptId INTEGER\n" +
                    ");");
            // Id is copied explicitly, so each charge keeps its number. Because the primary key is
            // AUTOINCREMENT, rows inserted later get ids above the largest copied one. The literal
            // 0 after Dsc fills ReceiptId.
            db.execSQL("INSERT INTO Charge (\n" +
                    "                       Id,\n" +
                    "                       UnitNo,\n" +
                    "                       PId,\n" +
                    "                       PersonId,\n" +
                    "                       Amount,\n" +
                    "                       PayDate,\n" +
                    "                       FundType,\n" +
                    "                       Status,\n" +
                    "                       Dsc,\n" +
                    "                       ReceiptId)\n" +
                    "                   SELECT Id,\n" +
                    "                          UnitNo,\n" +
                    "                          PId,\n" +
                    "                          PersonId,\n" +
                    "                          Amount,\n" +
                    "                          PayDate,\n" +
                    "                          FundType,\n" +
                    "                          Status,\n" +
                    "                          Dsc,0\n" +
                    "                     FROM sqlitestudio_temp_table;");
            db.execSQL("DROP TABLE sqlitestudio_temp_table;");
            db.execSQL("PRAGMA foreign_keys = 1;\n");
        }

    }

    /**
     * Recomputes every person's PayId from the Id of the first Base row. It then sets the Status
     * of the PublishOldPersons setting back to 0; if that row is missing, the UPDATE changes
     * nothing.
     */
    private void doChangeVesion150(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion<150)
        {
            Cursor cursor = db.rawQuery("SELECT Id FROM Base",null);
            // An empty Base leaves PayId untouched. getCount also forces the query to run before
            // the cursor is read.
            if(cursor.getCount()>0)
            {
                cursor.moveToFirst();
                int buildingId=cursor.getInt(0);
                // With a Base Id of 7 the prefix is 7000, so the UPDATE becomes PayId=7000+Id and
                // person 12 gets 7012. Step 130 runs the same update. Repeating it gives the same
                // result, because PayId is rebuilt from Id and not from its old value.
                buildingId*=1000;
                String query="Update Person SET PayId=%s+Id";
                query=String.format(query,""+buildingId);
                db.execSQL(query);
            }
            cursor.close();
            //Reset setting
            db.execSQL("UPDATE Setting SET Status=0 WHERE Name='PublishOldPersons'");
        }
    }

    /**
     * Adds sharing type 9 and rebuilds CostGroup with a new ExtraCriteria column.
     */
    private void doChangeVesion140(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion<140)
        {
            // This insert has no try around it, so an existing id 9 makes the whole upgrade fail.
            db.execSQL("INSERT INTO SharingType VALUES(9,'مساوی میان واحد های منتخب')");
            //******Change Table CostGroup
            db.execSQL("PRAGMA foreign_keys = 0;\n");
            db.execSQL("CREATE TABLE sqlitestudio_temp_table AS SELECT * FROM CostGroup;");

            db.execSQL("DROP TABLE CostGroup;");
            db.execSQL(
                    "CREATE TABLE CostGroup (\n" +
                            "CGId          INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                            "Name          TEXT,\n" +
                            "FundType      INTEGER,\n" +
                            "SharingType   INTEGER,\n" +
                            "BillNo        TEXT,\n" +
                            "ExtraCriteria TEXT\n" +
                            ");");

            // CGId is copied explicitly, so Cost rows that store a CGId keep pointing at the same
            // group. The literal '' fills ExtraCriteria for every copied group.
            db.execSQL("INSERT INTO CostGroup (\n" +
                    "CGId,\n" +
                    "Name,\n" +
                    "FundType,\n" +
                    "SharingType,\n" +
                    "BillNo,\n" +
                    "ExtraCriteria)\n" +
                    "SELECT CGId,\n" +
                    "Name,\n" +
                    "FundType,\n" +
                    "SharingType,\n" +
                    "BillNo,\n" +
                    "''\n" +
                    "FROM sqlitestudio_temp_table;");
            db.execSQL("DROP TABLE sqlitestudio_temp_table;");
            db.execSQL("PRAGMA foreign_keys = 1;");
        }
    }

    /**
     * Rebuilds Unit so that UnitName is NOT NULL, and assigns PayIds the same way step 150 does.
     * It then creates and seeds MsgTemplate and Setting, and ends by prefixing every Base Name
     * with a fixed text. MsgTemplate and Setting are created without IF NOT EXISTS, so this step
     * throws on a database that already has either table.
     */
    private void doChangeVesion130(SQLiteDatabase db, int oldVersion, int newVersion) {

        if(oldVersion<130) {
            //******Change Table Unit
            db.execSQL("PRAGMA foreign_keys = 0;");
            db.execSQL("CREATE TABLE sqlitestudio_temp_table AS SELECT *\n" +
                    "FROM Unit;");
            db.execSQL("DROP TABLE Unit;");
            db.execSQL("CREATE TABLE Unit (\n" +
                    "    [No]         INTEGER PRIMARY KEY,\n" +
                    "    UnitName     TEXT    NOT NULL,\n" +
                    "    Floor        INTEGER,\n" +
                    "    Occupier     INTEGER,\n" +
                    "    Owner        INTEGER,\n" +
                    "    Area         INTEGER,\n" +
                    "    PeopleNo     INTEGER,\n" +
                    "    Parking      INTEGER,\n" +
                    "    EBillNo      TEXT,\n" +
                    "    TBillNo      TEXT,\n" +
                    "    WBillNo      TEXT,\n" +
                    "    GBillNo      TEXT,\n" +
                    "    SBillNo      TEXT,\n" +
                    "    OBillNo      TEXT,\n" +
                    "    OcFixCharge  INTEGER,\n" +
                    "    OcPreBalance INTEGER,\n" +
                    "    OwFixCharge  INTEGER,\n" +
                    "    OwPreBalance INTEGER,\n" +
                    "    UnitType     INTEGER,\n" +
                    "    IsVacant     INTEGER);");
            // UnitName is built from a fixed text prefix joined by || with the unit's No rather
            // than copied, which satisfies the new NOT NULL constraint. For example, unit 5 gets
            // the prefix followed by 5, replacing any name the old table held.
            db.execSQL("INSERT INTO Unit (\n" +
                    "[No],\n" +
                    "UnitName,\n" +
                    "Floor,\n" +
                    "Occupier,\n" +
                    "Owner,\n" +
                    "Area,\n" +
                    "PeopleNo,\n" +
                    "Parking,\n" +
                    "EBillNo,\n" +
                    "TBillNo,\n" +
                    "WBillNo,\n" +
                    "GBillNo,\n" +
                    "SBillNo,\n" +
                    "OBillNo,\n" +
                    "OcFixCharge,\n" +
                    "OcPreBalance,\n" +
                    "OwFixCharge,\n" +
                    "OwPreBalance,\n" +
                    "UnitType,\n" +
                    "IsVacant)" +
                    "SELECT [No],\n" +
                    "'واحد ' || [No],\n" +
                    "Floor,\n" +
                    "Occupier,\n" +
                    "Owner,\n" +
                    "Area,\n" +
                    "PeopleNo,\n" +
                    "Parking,\n" +
                    "EBillNo,\n" +
                    "TBillNo,\n" +
                    "WBillNo,\n" +
                    "GBillNo,\n" +
                    "SBillNo,\n" +
                    "OBillNo,\n" +
                    "OcFixCharge,\n" +
                    "OcPreBalance,\n" +
                    "OwFixCharge,\n" +
                    "OwPreBalance,\n" +
                    "UnitType,\n" +
                    "IsVacant\n" +
                    "  FROM sqlitestudio_temp_table;");
            db.execSQL("DROP TABLE sqlitestudio_temp_table;");
            db.execSQL("PRAGMA foreign_keys = 1;");
            // Same PayId assignment as step 150: the Base Id times 1000 plus the person Id. It is
            // skipped when Base has no rows.
            Cursor cursor = db.rawQuery("SELECT Id FROM Base", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int buildingId = cursor.getInt(0);
                buildingId *= 1000;
                String query = "Update Person SET PayId=%s+Id";
                query = String.format(query, "" + buildingId);
                db.execSQL(query);
            }
            cursor.close();
            //Insert Msg Tmpl
            db.execSQL("CREATE TABLE MsgTemplate (\n" +
                    "TmplId    INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                    "TmplTitle TEXT    UNIQUE,\n" +
                    "Context   TEXT);");


            // Templates 1 to 4 are seeded with explicit ids into the table created just above.
            db.execSQL("INSERT INTO MsgTemplate VALUES(1,'ثبت نام در کانال تلگرام','سلام\n" +
                    "لطفا درکانال زیر عضو شوید.\n" +
                    "ازین ببعد پیام های ساختمان ازین طریق به اطلاع شما می رسد\n" +
                    "مدیرساختمان @Manager\n" +
                    "شناسه پرداخت شما:@PayId\n" +
                    "@Channel')");
            db.execSQL("INSERT INTO MsgTemplate VALUES(2,'درخواست پرداخت شارژ ماهیانه','@Complex\n" +
                    " صورتحساب شارژ ماهیانه\n" +
                    " دوره:@Period\n" +
                    " مبلغ بدهی:@Pay\n" +
                    " پرداخت از طریق درگاه پرداخت بانکی\n" +
                    " @PayAddress\n" +
                    "')");
            db.execSQL("INSERT INTO MsgTemplate VALUES(3,'قبوض ساکنین','باسلام\n" +
                    "قبض @Bill\n" +
                    "شناسه قبض: @BillId\n" +
                    "شناسه پرداخت: @BillNo\n" +
                    "مبلغ:@BillPay\n" +
                    "مهلت پرداخت: @BillDate\n" +
                    "پرداخت از طریق درگاه اینترنتی:\n" +
                    "@BillGate')");
            // The notice takes id 4 here, and step 180 later shifts it to 10. After it, Setting is
            // created with a single PublishOldPersons row at Status 0, which step 150 resets to 0
            // again. Every Base Name then gets a fixed prefix joined with ||; a NULL Name stays
            // NULL.
            db.execSQL("INSERT INTO MsgTemplate VALUES(4,'اطلاعیه زمان جمع آوری زباله','سلام\n" +
                    "زمان جمع آوری زباله راس ساعت 9 شب می باشد.لطفا حداکثر 10 دقیقه قبل از آن کیسه زباله را کنار درب آپارتمان قرار دهید\n" +
                    "باتشکر.@Manager')");
            //Insert Setting Table
            db.execSQL("CREATE TABLE Setting (\n" +
                    "Name   TEXT    PRIMARY KEY,\n" +
                    "Value  TEXT,\n" +
                    "Status INTEGER\n" +
                    ");\n");
            //Insert new setting
            db.execSQL("INSERT INTO Setting VALUES('PublishOldPersons','',0)");

            // Prefix building name
            db.execSQL("UPDATE Base SET Name=  'مجتمع ' || Name");
        }
    }
}
