/*
 * Keeps one static SQLite connection and runs its queries over it; initDatabaseManager must
 * succeed before any other call, since mDb is null until then. Reads go through getInt, getFirst
 * and getList, which turn cursor rows into values through RowReader lambdas and map errors to a
 * default the caller picks. Writes go through execute or inTransaction and report errors as false.
 * calculateSharing writes the CostSharing rows that getCostsForSheet and getCostBillMessageList
 * read back. Fund columns come in Oc/Ow pairs, with fund type 1 for the occupiers and 2 for the
 * owners.
 */
package jalriren.penthouse.Lib;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import jalriren.penthouse.Adapters.ChargeView;
import jalriren.penthouse.Adapters.ClaimAdapter;
import jalriren.penthouse.Adapters.ClaimView;
import jalriren.penthouse.Adapters.CostGroupView;
import jalriren.penthouse.Adapters.CostView;
import jalriren.penthouse.Adapters.KeyValueAdapter;
import jalriren.penthouse.Adapters.KeyValueView;
import jalriren.penthouse.Adapters.MsgTemplateAdapter;
import jalriren.penthouse.Adapters.MsgTemplateView;
import jalriren.penthouse.Adapters.PersonContactView;
import jalriren.penthouse.Adapters.PersonItemView;
import jalriren.penthouse.Adapters.PersonPayView;
import jalriren.penthouse.Adapters.PersonView;
import jalriren.penthouse.Adapters.UnitListView;
import jalriren.penthouse.Adapters.UnitView;
import jalriren.penthouse.Entities.Bill;
import jalriren.penthouse.Entities.BillSms;
import jalriren.penthouse.Entities.Booklet;
import jalriren.penthouse.Entities.Charge;
import jalriren.penthouse.Entities.Cost;
import jalriren.penthouse.Entities.CostBillSms;
import jalriren.penthouse.Entities.CostGroup;
import jalriren.penthouse.Entities.Period;
import jalriren.penthouse.Entities.Person;
import jalriren.penthouse.Entities.Setting;
import jalriren.penthouse.Entities.Unit;
import jalriren.penthouse.R;

/**
 * The data layer over the schema of SqlHelper. initDatabaseManager opens the database and every
 * other method works on that connection. Lists come back empty rather than null, and text columns
 * come back "" rather than null. Balances are negative for a debt.
 */
public class DatabaseManager {
    /**
     * File name under the app's databases directory; SqlHelper opens it, and getDatabasePath and
     * exportDatabse resolve it there.
     */
    private static final String DATABASE_NAME = "DB.db3";
    /**
     * Text of the placeholder entry with id 0 that getPersonItemList, getUnitListView and
     * getKayValueList put at position 0.
     */
    private static final String SELECT_ITEM = "انتخاب کنید";
    /**
     * Put before the unit number to name the units that saveBooklet creates, so unit 3 gets this
     * prefix followed by 3.
     */
    private static final String UNIT_NAME_PREFIX = "واحد ";

    /**
     * Kept so the next initDatabaseManager can close the previous helper; mDb is its writable
     * database.
     */
    private static SqlHelper mHelper;
    /**
     * Null until initDatabaseManager succeeds, so every other method depends on that call having
     * run first.
     */
    private static SQLiteDatabase mDb;

    /**
     * Closes any connection opened before, so a file that was deleted or restored in the
     * meantime is opened (and created or upgraded) anew.
     */
    public static boolean initDatabaseManager(Context context) {
        try {
            if (mHelper != null)
                mHelper.close();
            mHelper = new SqlHelper(context, getDatabaseName());
            // A rollback journal keeps every committed change inside DB.db3, the one file that
            // backup reads and restore writes over.
            mHelper.setWriteAheadLoggingEnabled(false);
            // getWritableDatabase is where the file is created or upgraded, so a failure there
            // also returns false.
            mDb = mHelper.getWritableDatabase();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getDatabaseName() {
        return DATABASE_NAME;
    }

    public static String getDatabasePath(Context context) {
        return context.getDatabasePath(getDatabaseName()).getPath();
    }

    /**
     * Reads the whole database file into an array sized by the file's length; any failure, such as
     * a missing file, yields an empty array rather than null.
     */
    public static byte[] exportDatabse(Context context) {
        try {
            File file = new File(getDatabasePath(context));
            byte[] bytes = new byte[(int) file.length()];
            DataInputStream input = new DataInputStream(new FileInputStream(file));
            input.readFully(bytes);
            input.close();
            return bytes;
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /**
     * Maps SQL NULL to "" so text fields built from cursors are never null.
     */
    private static String getText(Cursor cursor, int index) {
        return cursor.isNull(index) ? "" : cursor.getString(index);
    }

    /**
     * Throws on a bad query, so callers wrap it (the overload below or their own try) to choose a
     * failure value; no row gives 0.
     */
    private static int getInt(String sql, String... args) {
        Cursor cursor = mDb.rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The first column of the first row, 0 when there is none, failure when the query fails.
     */
    private static int getInt(int failure, String sql, String... args) {
        try {
            return getInt(sql, args);
        } catch (Exception e) {
            return failure;
        }
    }

    /**
     * Binds args in order to the ? placeholders and reports any SQLite error, such as a constraint
     * violation, as false.
     */
    private static boolean execute(String sql, Object... args) {
        try {
            mDb.execSQL(sql, args);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs writes as one transaction, kept only when they answer true.
     */
    public static boolean inTransaction(Callable<Boolean> writes) {
        try {
            // beginTransaction sits inside the outer try, so a failure to start also returns
            // false.
            mDb.beginTransaction();
            try {
                // Returning false skips setTransactionSuccessful, so endTransaction rolls every
                // write back; an exception thrown by writes does the same and then reaches the
                // outer catch.
                if (!writes.call())
                    return false;
                mDb.setTransactionSuccessful();
                return true;
            } finally {
                mDb.endTransaction();
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Turns the current cursor row into one value; given as a lambda to getFirst and getList.
     */
    private interface RowReader<T> {
        T read(Cursor cursor);
    }

    /**
     * What reader makes of the first row; failure when there is no row or the query fails.
     */
    private static <T> T getFirst(String sql, String[] args, T failure, RowReader<T> reader) {
        try {
            Cursor cursor = mDb.rawQuery(sql, args);
            // Only the first row is read; any further rows are ignored.
            T row = cursor.moveToFirst() ? reader.read(cursor) : failure;
            cursor.close();
            return row;
        } catch (Exception e) {
            return failure;
        }
    }

    /**
     * Adds what reader makes of each row to list; on a failure the rows read so far stay.
     */
    private static <T> ArrayList<T> getList(String sql, String[] args, ArrayList<T> list, RowReader<T> reader) {
        // The list is passed in so a caller can seed it with a placeholder item that stays at
        // position 0.
        try {
            Cursor cursor = mDb.rawQuery(sql, args);
            while (cursor.moveToNext())
                list.add(reader.read(cursor));
            cursor.close();
        } catch (Exception ignore) {
        }
        return list;
    }

    /**
     * Builds the SQL for "Name Family" of a joined Person alias: IFNULL turns a missing part into
     * '' and TRIM drops the spare space, so a person with only a family name shows just that, and
     * an unmatched LEFT JOIN gives ''.
     */
    private static String getPersonName(String alias) {
        return "TRIM(IFNULL(" + alias + ".Name, '') || ' ' || IFNULL(" + alias + ".Family, ''))";
    }

    /**
     * False when there is no Base row or no period yet: the caller then opens the wizard. The
     * current period is the open one, else the latest.
     */
    public static boolean initBookletInfo(PenthouseApplication app) {
        Cursor cursor = null;
        try {
            // The column indexes 0 to 19 read below must follow this SELECT list; only the first
            // Base row is read.
            cursor = mDb.rawQuery("SELECT Id, Name, ManagerFamily, ManagerMobileNo, Bank, AccNo, ShabaNo, Address, Mode, " +
                    "OcPreBalance, OcTotalCost, OcTotalCharge, OwPreBalance, OwTotalCost, OwTotalCharge, " +
                    "Penalty, PenaltyDLine, Penalty2, Bonus, Flags FROM Base", null);
            // With no Base row the finally block closes this cursor.
            if (!cursor.moveToFirst())
                return false;
            Booklet booklet = new Booklet();
            booklet.setBuildingId(cursor.getInt(0));
            booklet.setName(getText(cursor, 1));
            booklet.setManagerFamily(getText(cursor, 2));
            booklet.setManagerMobileNo(getText(cursor, 3));
            booklet.setBank(cursor.getInt(4));
            booklet.setAccNo(getText(cursor, 5));
            booklet.setShabaNo(getText(cursor, 6));
            booklet.setAddress(getText(cursor, 7));
            booklet.setMode(cursor.getInt(8));
            booklet.setOcPreBalance(cursor.getInt(9));
            booklet.setOcTotalCost(cursor.getInt(10));
            booklet.setOcTotalCharge(cursor.getInt(11));
            booklet.setOwPreBalance(cursor.getInt(12));
            booklet.setOwTotalCost(cursor.getInt(13));
            booklet.setOwTotalCharge(cursor.getInt(14));
            booklet.setPenalty(cursor.getInt(15));
            booklet.setPenaltyDeadline(cursor.getInt(16));
            booklet.setPenalty2(cursor.getInt(17));
            booklet.setBonus(cursor.getInt(18));
            booklet.setFlags(cursor.getInt(19));
            // Closed before the variable is reused for the period query, so the finally block only
            // has the second cursor left to close.
            cursor.close();

            // Status = 1 evaluates to 1 for an open period and 0 otherwise, so sorting it
            // descending puts an open period before a newer closed one; among equals the highest
            // PId wins.
            cursor = mDb.rawQuery("SELECT PId, StartDate, EndDate FROM Period ORDER BY Status = 1 DESC, PId DESC LIMIT 1", null);
            if (!cursor.moveToFirst())
                return false;
            Period period = new Period();
            period.setPeriodId(cursor.getInt(0));
            period.setStartDate(cursor.getInt(1));
            period.setEndDate(cursor.getInt(2));
            booklet.setCurrentPeriod(period);
            // The unit count is taken live from the Unit table rather than from Base.
            booklet.setUnitNo(getInt("SELECT COUNT(*) FROM Unit"));
            // The booklet reaches the application only when both the Base row and a period were
            // found.
            app.setBooklet(booklet);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Writes the Base row and the units 1..getUnitNo(), named as SqlHelper names them, with the
     * default area and the fixed charges of the wizard.
     */
    public static boolean saveBooklet(Booklet booklet) {
        // The Base row and all units are written in one transaction, so a failing unit insert
        // leaves no Base row behind.
        return inTransaction(() -> {
            // Totals start at 0, CardNo at '' and BonusPeriod at 0; the argument array must follow
            // the order of the ? marks in this VALUES list.
            mDb.execSQL("INSERT INTO Base(Id, Name, ManagerFamily, ManagerMobileNo, Bank, AccNo, CardNo, ShabaNo, Address, Mode, " +
                            "OcPreBalance, OcTotalCost, OcTotalCharge, OwPreBalance, OwTotalCost, OwTotalCharge, " +
                            "Penalty, PenaltyDLine, Penalty2, Bonus, BonusPeriod, Flags) " +
                            "VALUES(?, ?, ?, ?, ?, ?, '', ?, ?, ?, ?, 0, 0, ?, 0, 0, ?, ?, ?, ?, 0, ?)",
                    new Object[]{booklet.getBuildingId(), booklet.getName(), booklet.getManagerName(), booklet.getManagerMobileNo(),
                            booklet.getBank(), booklet.getAccNo(), booklet.getShabaNo(), booklet.getAddress(), booklet.getMode(),
                            booklet.getOcPreBalance(), booklet.getOwPreBalance(), booklet.getPenalty(),
                            booklet.getPenaltyDeadline(), booklet.getPenalty2(), booklet.getBonus(), booklet.getFlags()});
            // Units are numbered 1 to getUnitNo(), so a count of 0 or less creates none; each
            // starts with no floor, occupier, owner, people, parking or bill numbers and with zero
            // balances.
            for (int no = 1; no <= booklet.getUnitNo(); no++) {
                mDb.execSQL("INSERT INTO Unit([No], UnitName, Floor, Occupier, Owner, Area, PeopleNo, Parking, " +
                                "EBillNo, TBillNo, WBillNo, GBillNo, SBillNo, OBillNo, OcFixCharge, OcPreBalance, OwFixCharge, " +
                                "OwPreBalance, UnitType, IsVacant, OcPenalty, OwPenalty, OcBonus, OwBonus) " +
                                "VALUES(?, ?, 0, 0, 0, ?, 0, 0, '', '', '', '', '', '', ?, 0, ?, 0, 0, 0, 0, 0, 0, 0)",
                        new Object[]{no, UNIT_NAME_PREFIX + no, booklet.getDefaultArea(), booklet.getOcFixCharge(), booklet.getOwFixCharge()});
            }
            return true;
        });
    }

    public static boolean updateBooklet(Booklet booklet) {
        // Leaves the pre-balances and totals alone, since updateBookletPreBalacnces writes those;
        // the row is matched by building id.
        return execute("UPDATE Base SET Name = ?, ManagerFamily = ?, ManagerMobileNo = ?, Bank = ?, AccNo = ?, ShabaNo = ?, " +
                        "Address = ?, Mode = ?, Penalty = ?, PenaltyDLine = ?, Penalty2 = ?, Bonus = ?, Flags = ? WHERE Id = ?",
                booklet.getName(), booklet.getManagerName(), booklet.getManagerMobileNo(), booklet.getBank(),
                booklet.getAccNo(), booklet.getShabaNo(), booklet.getAddress(), booklet.getMode(), booklet.getPenalty(),
                booklet.getPenaltyDeadline(), booklet.getPenalty2(), booklet.getBonus(), booklet.getFlags(), booklet.getBuildingId());
    }

    /**
     * At period close the closing fund balances become the new pre-balances and the totals start
     * again from 0.
     */
    public static boolean updateBookletPreBalacnces(int ocPreBalance, int owPreBalance) {
        // There is no WHERE clause, so every Base row is updated.
        return execute("UPDATE Base SET OcPreBalance = ?, OwPreBalance = ?, OcTotalCost = 0, OcTotalCharge = 0, " +
                "OwTotalCost = 0, OwTotalCharge = 0", ocPreBalance, owPreBalance);
    }

    /**
     * The costs of the current period, each counted in the fund of its cost group.
     */
    public static boolean calcTotalCost(Booklet booklet) {
        // The inner JOIN counts only costs whose cost group exists; fund types other than 1 and 2
        // count in neither total.
        int[] totals = getFundTotals("SELECT IFNULL(SUM(CASE g.FundType WHEN 1 THEN c.Amount ELSE 0 END), 0), " +
                "IFNULL(SUM(CASE g.FundType WHEN 2 THEN c.Amount ELSE 0 END), 0) " +
                "FROM Cost c JOIN CostGroup g ON g.CGId = c.CGId WHERE c.PId = ?", booklet);
        // On failure the booklet keeps its previous totals.
        if (totals == null)
            return false;
        booklet.setOcTotalCost(totals[0]);
        booklet.setOwTotalCost(totals[1]);
        return true;
    }

    public static boolean calcTotalCharge(Booklet booklet) {
        // Same split as calcTotalCost, but on the charges' own FundType column.
        int[] totals = getFundTotals("SELECT IFNULL(SUM(CASE FundType WHEN 1 THEN Amount ELSE 0 END), 0), " +
                "IFNULL(SUM(CASE FundType WHEN 2 THEN Amount ELSE 0 END), 0) FROM Charge WHERE PId = ?", booklet);
        if (totals == null)
            return false;
        booklet.setOcTotalCharge(totals[0]);
        booklet.setOwTotalCharge(totals[1]);
        return true;
    }

    /**
     * The occupiers' and the owners' totals that sql sums for the current period; null when it fails.
     */
    private static int[] getFundTotals(String sql, Booklet booklet) {
        // rawQuery takes its arguments as strings, hence the period id turned into text with "" +.
        return getFirst(sql, new String[]{"" + booklet.getCurrentPeriod().getPeriodId()}, null,
                cursor -> new int[]{cursor.getInt(0), cursor.getInt(1)});
    }

    public static ArrayList<Setting> getSettings() {
        return getList("SELECT Name, Value, Status FROM Setting", null, new ArrayList<Setting>(),
                cursor -> new Setting(getText(cursor, 0), getText(cursor, 1), cursor.getInt(2)));
    }

    public static boolean setStatusSetting(String name, int status) {
        return execute("UPDATE Setting SET Status = ? WHERE Name = ?", status, name);
    }

    public static boolean savePeriod(int periodId, int startDate, int endDate, int ocPreBalance, int owPreBalance, int status) {
        // INSERT OR REPLACE replaces the conflicting row instead of failing when a uniqueness
        // constraint is hit.
        return execute("INSERT OR REPLACE INTO Period(PId, StartDate, EndDate, OcPreBalance, OwPreBalance, Status) VALUES(?, ?, ?, ?, ?, ?)",
                periodId, startDate, endDate, ocPreBalance, owPreBalance, status);
    }

    public static boolean closePeriod(int periodId) {
        // Status 0 marks a closed period, while initBookletInfo prefers a period with Status 1.
        return execute("UPDATE Period SET Status = 0 WHERE PId = ?", periodId);
    }

    public static int getPeriodCount() {
        // 0 also when the query fails.
        return getInt(0, "SELECT COUNT(*) FROM Period");
    }

    /**
     * Newest period first.
     */
    public static ArrayList<Integer> getPeriodList() {
        return getList("SELECT PId FROM Period ORDER BY PId DESC", null, new ArrayList<Integer>(),
                cursor -> cursor.getInt(0));
    }

    /**
     * Costs with pay id 0 are unpaid. An error counts as an open cost, so the period stays open.
     */
    public static int getOpenCostCount(int periodId) {
        // IFNULL makes a NULL PayId count as unpaid as well.
        return getInt(1, "SELECT COUNT(*) FROM Cost WHERE PId = ? AND IFNULL(PayId, 0) = 0", "" + periodId);
    }

    public static Person retrievePerson(int personId) {
        // The same instance is both the failure value and the one the reader fills, so a missing
        // id or a failing query returns a Person with its default fields.
        Person person = new Person();
        return getFirst("SELECT Id, Name, Family, TelNo, Mobile1, Mobile2, Email, IsDirector, PayId FROM Person WHERE Id = ?",
                new String[]{"" + personId}, person, cursor -> {
            person.setId(cursor.getInt(0));
            person.setName(getText(cursor, 1));
            person.setFamily(getText(cursor, 2));
            person.setTelNo(getText(cursor, 3));
            person.setMobileNo1(getText(cursor, 4));
            person.setMobileNo2(getText(cursor, 5));
            person.setEmail(getText(cursor, 6));
            person.setIsDirector(cursor.getInt(7));
            person.setPayId(cursor.getInt(8));
            return person;
        });
    }

    public static boolean savePerson(Person person) {
        // Id comes last so the UPDATE binds all nine values, while the INSERT takes only the first
        // eight through Arrays.copyOf and lets the table assign the id.
        Object[] args = {person.getName(), person.getFamily(), person.getTelNo(), person.getMobileNo1(), person.getMobileNo2(),
                person.getEmail(), person.getIsDirector(), person.getPayId(), person.getId()};
        // Id 0 marks a person that is not stored yet.
        if (person.getId() == 0)
            return execute("INSERT INTO Person(Name, Family, TelNo, Mobile1, Mobile2, Email, IsDirector, PayId) VALUES(?, ?, ?, ?, ?, ?, ?, ?)",
                    Arrays.copyOf(args, 8));
        return execute("UPDATE Person SET Name = ?, Family = ?, TelNo = ?, Mobile1 = ?, Mobile2 = ?, Email = ?, IsDirector = ?, PayId = ? WHERE Id = ?",
                args);
    }

    public static boolean deletePerson(int personId) {
        // Deletes whether or not units or charges still name the person; getCountInUnits and
        // getCountInCharges report those.
        return execute("DELETE FROM Person WHERE Id = ?", personId);
    }

    public static ArrayList<PersonView> getPersonList() {
        // Only Mobile1 is listed; the phone and the second mobile stay out of the list view.
        return getList("SELECT Id, Name, Family, Mobile1, PayId FROM Person ORDER BY Id", null, new ArrayList<PersonView>(),
                cursor -> new PersonView(cursor.getInt(0), getText(cursor, 1), getText(cursor, 2), getText(cursor, 3), cursor.getInt(4)));
    }

    /**
     * Position 0 is the "no person" item with id 0.
     */
    public static ArrayList<PersonItemView> getPersonItemList() {
        ArrayList<PersonItemView> list = new ArrayList<>();
        list.add(new PersonItemView(0, "", SELECT_ITEM));
        return getList("SELECT Id, Name, Family FROM Person ORDER BY Id", null, list,
                cursor -> new PersonItemView(cursor.getInt(0), getText(cursor, 1), getText(cursor, 2)));
    }

    /**
     * Status bit 1: occupies a unit; bit 2: owns a unit.
     */
    public static ArrayList<PersonContactView> getPersonContactList() {
        // Each EXISTS adds its bit once however many units match, so a person occupying one unit
        // and owning two gets 1 + 2 = 3.
        return getList("SELECT Id, Name, Family, Mobile1, PayId, " +
                "(CASE WHEN EXISTS(SELECT 1 FROM Unit WHERE Occupier = Person.Id) THEN 1 ELSE 0 END) + " +
                "(CASE WHEN EXISTS(SELECT 1 FROM Unit WHERE Owner = Person.Id) THEN 2 ELSE 0 END) FROM Person ORDER BY Id",
                null, new ArrayList<PersonContactView>(),
                cursor -> new PersonContactView(cursor.getInt(0), getText(cursor, 1), getText(cursor, 2), getText(cursor, 3),
                        cursor.getInt(4), cursor.getInt(5)));
    }

    public static String getPersonMobileNo(int payId) {
        // "" when no person has that pay id; with several, the first row SQLite returns wins.
        return getFirst("SELECT Mobile1 FROM Person WHERE PayId = ?", new String[]{"" + payId}, "", cursor -> getText(cursor, 0));
    }

    public static int getPersonIdFromPayId(int payId) {
        // 0 when no person has that pay id or when the query fails.
        return getInt(0, "SELECT Id FROM Person WHERE PayId = ?", "" + payId);
    }

    /**
     * Pay ids are buildingId * 1000 + n, so with no person yet the last one is buildingId * 1000.
     */
    public static int getLastPayId(int buildingId) {
        // Example: building 12 with no persons gives MAX 0, so max(0, 12000) = 12000; with pay ids
        // up to 12005 the result is 12005. A failing query also yields 12000.
        return Math.max(getInt(buildingId * 1000, "SELECT IFNULL(MAX(PayId), 0) FROM Person"), buildingId * 1000);
    }

    public static int getCountInUnits(int personId) {
        // A failing query yields 1, so an error counts as the person still being in a unit.
        return getInt(1, "SELECT COUNT(*) FROM Unit WHERE Occupier = ? OR Owner = ?", "" + personId, "" + personId);
    }

    public static int getCountInCharges(int personId, Period currentPeriod) {
        // Counts only charges of the given period; an error yields 1, as if the person had a
        // charge.
        try {
            return getInt("SELECT COUNT(*) FROM Charge WHERE PersonId = ? AND PId = ?", "" + personId, "" + currentPeriod.getPeriodId());
        } catch (Exception e) {
            return 1;
        }
    }

    public static ArrayList<PersonPayView> getPersonPayList(int personId) {
        // LEFT JOIN keeps charges whose unit no longer exists, with '' as the unit name; rows run
        // by pay date, then by id.
        return getList("SELECT c.Id, c.Amount, c.PayDate, c.FundType, IFNULL(u.UnitName, ''), c.Dsc " +
                "FROM Charge c LEFT JOIN Unit u ON u.[No] = c.UnitNo WHERE c.PersonId = ? ORDER BY c.PayDate, c.Id",
                new String[]{"" + personId}, new ArrayList<PersonPayView>(),
                cursor -> new PersonPayView(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), getText(cursor, 4), getText(cursor, 5)));
    }

    public static ArrayList<UnitView> getUnitList() {
        // Occupier and owner names come from two aliases of Person; an empty slot gives ''.
        return getList("SELECT u.[No], u.UnitName, " + getPersonName("oc") + ", " + getPersonName("ow") + ", u.Area, u.UnitType " +
                "FROM Unit u LEFT JOIN Person oc ON oc.Id = u.Occupier LEFT JOIN Person ow ON ow.Id = u.Owner ORDER BY u.[No]",
                null, new ArrayList<UnitView>(),
                cursor -> new UnitView(cursor.getInt(0), getText(cursor, 1), getText(cursor, 2), getText(cursor, 3), cursor.getInt(4), cursor.getInt(5)));
    }

    /**
     * Ordered by unit number; with hasSelectItem a "choose" item comes first, so the position is
     * the unit number, otherwise unit n is at index n-1.
     */
    public static ArrayList<UnitListView> getUnitListView(boolean hasSelectItem) {
        ArrayList<UnitListView> list = new ArrayList<>();
        if (hasSelectItem)
            list.add(new UnitListView(0, SELECT_ITEM));
        return getList("SELECT [No], UnitName FROM Unit ORDER BY [No]", null, list,
                cursor -> new UnitListView(cursor.getInt(0), getText(cursor, 1)));
    }

    public static Unit retrieveUnit(int unitNo) {
        // Columns 0 to 19 go to the Unit constructor in this order; a missing unit or a failing
        // query returns a new Unit().
        return getFirst("SELECT [No], UnitName, Floor, Occupier, Owner, Area, PeopleNo, Parking, EBillNo, TBillNo, WBillNo, " +
                "GBillNo, SBillNo, OBillNo, OcFixCharge, OwFixCharge, UnitType, OcPreBalance, OwPreBalance, IsVacant " +
                "FROM Unit WHERE [No] = ?", new String[]{"" + unitNo}, new Unit(),
                cursor -> new Unit(cursor.getInt(0), getText(cursor, 1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4),
                        cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), getText(cursor, 8), getText(cursor, 9),
                        getText(cursor, 10), getText(cursor, 11), getText(cursor, 12), getText(cursor, 13), cursor.getInt(14),
                        cursor.getInt(15), cursor.getInt(16), cursor.getInt(17), cursor.getInt(18), cursor.getInt(19)));
    }

    /**
     * The pre-balances are written only when updatePreBalance is true.
     */
    public static boolean updateUnit(Unit unit, boolean updatePreBalance) {
        // Values follow the placeholder order of the UPDATE below; the pre-balance pair is
        // appended before the unit number so that the WHERE ? stays last.
        ArrayList<Object> args = new ArrayList<Object>(Arrays.asList(unit.getUnitName(), unit.getFloor(), unit.getOccupier(),
                unit.getOwner(), unit.getArea(), unit.getPeopleNo(), unit.getParking(), unit.getEBillNo(), unit.getTBillNo(),
                unit.getWBillNo(), unit.getGBillNo(), unit.getSBillNo(), unit.getOBillNo(), unit.getOcFixCharge(),
                unit.getOwFixCharge(), unit.getUnitType(), unit.getIsVacant()));
        if (updatePreBalance) {
            args.add(unit.getOcPreBalance());
            args.add(unit.getOwPreBalance());
        }
        args.add(unit.getUnitNo());
        return execute("UPDATE Unit SET UnitName = ?, Floor = ?, Occupier = ?, Owner = ?, Area = ?, PeopleNo = ?, Parking = ?, " +
                "EBillNo = ?, TBillNo = ?, WBillNo = ?, GBillNo = ?, SBillNo = ?, OBillNo = ?, OcFixCharge = ?, OwFixCharge = ?, " +
                "UnitType = ?, IsVacant = ?" + (updatePreBalance ? ", OcPreBalance = ?, OwPreBalance = ?" : "") +
                " WHERE [No] = ?", args.toArray());
    }

    public static boolean updatePreBalanceUnit(int unitNo, int ocPreBalance, int owPreBalance, int ocPenalty, int owPenalty, int ocBonus, int owBonus) {
        // Also overwrites the stored penalties and bonuses of both funds.
        return execute("UPDATE Unit SET OcPreBalance = ?, OwPreBalance = ?, OcPenalty = ?, OwPenalty = ?, OcBonus = ?, OwBonus = ? WHERE [No] = ?",
                ocPreBalance, owPreBalance, ocPenalty, owPenalty, ocBonus, owBonus, unitNo);
    }

    /**
     * Penalties are stored as negative amounts inside the pre-balance, so removing one adds it
     * back.
     */
    public static boolean rejectPenaltyUnit(int unitNo, ClaimAdapter.ClaimMode mode, int penalty) {
        // Any mode other than Occupiers works on the owners' columns. Example: OcPreBalance -500
        // with a penalty of -50 becomes -500 - (-50) = -450, and OcPenalty becomes 0.
        String fund = mode == ClaimAdapter.ClaimMode.Occupiers ? "Oc" : "Ow";
        return execute("UPDATE Unit SET " + fund + "PreBalance = " + fund + "PreBalance - ?, " + fund + "Penalty = 0 WHERE [No] = ?",
                penalty, unitNo);
    }

    /**
     * The Unit column of each bill type of R.array.bill_type; null for type 0 or an unknown one.
     */
    private static String getBillColumn(int billType) {
        // Only these six column names can reach the SQL that callers splice the result into.
        switch (billType) {
            case 1:
                return "WBillNo";
            case 2:
                return "EBillNo";
            case 3:
                return "GBillNo";
            case 4:
                return "TBillNo";
            case 5:
                return "OBillNo";
            case 6:
                return "SBillNo";
        }
        return null;
    }

    public static int GetUnitNo(String billNo, int billType) {
        try {
            // An unknown type or an empty number returns 0 before any query; no match or an error,
            // including a null billNo, also gives 0.
            String column = getBillColumn(billType);
            if (column == null || billNo.isEmpty())
                return 0;
            return getInt("SELECT [No] FROM Unit WHERE " + column + " = ?", billNo);
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean UpdateUnitBillNo(int unitNo, String billNo, int billType) {
        // An unknown type returns false without touching the database.
        String column = getBillColumn(billType);
        if (column == null)
            return false;
        return execute("UPDATE Unit SET " + column + " = ? WHERE [No] = ?", billNo, unitNo);
    }

    public static ArrayList<CostGroupView> getCostGroupList() {
        // LEFT JOIN keeps groups whose sharing type has no SharingType row, with '' as its name.
        return getList("SELECT g.CGId, g.Name, g.SharingType, s.Name, g.FundType, g.BillNo " +
                "FROM CostGroup g LEFT JOIN SharingType s ON s.Id = g.SharingType ORDER BY g.CGId", null, new ArrayList<CostGroupView>(),
                cursor -> new CostGroupView(cursor.getInt(0), getText(cursor, 1), cursor.getInt(2), getText(cursor, 3), cursor.getInt(4), getText(cursor, 5)));
    }

    public static CostGroup retrieveCostGroup(int cgId) {
        CostGroup group = new CostGroup();
        // Set before the query so that even a missing group gives calculateSharing a non-null
        // string to split.
        group.setExtraCriteria("");
        return getFirst("SELECT CGId, Name, FundType, SharingType, BillNo, ExtraCriteria FROM CostGroup WHERE CGId = ?",
                new String[]{"" + cgId}, group, cursor -> {
            group.setCGId(cursor.getInt(0));
            group.setName(getText(cursor, 1));
            group.setFundType(cursor.getInt(2));
            group.setSharingType(cursor.getInt(3));
            group.setBillNo(getText(cursor, 4));
            group.setExtraCriteria(getText(cursor, 5));
            return group;
        });
    }

    public static boolean saveCostGroup(CostGroup group) {
        // Same layout as savePerson: CGId comes last, the INSERT takes the first five values and
        // the table assigns the id.
        Object[] args = {group.getName(), group.getFundType(), group.getSharingType(), group.getBillNo(), group.getExtraCriteria(), group.getCGId()};
        if (group.getCGId() == 0)
            return execute("INSERT INTO CostGroup(Name, FundType, SharingType, BillNo, ExtraCriteria) VALUES(?, ?, ?, ?, ?)", Arrays.copyOf(args, 5));
        return execute("UPDATE CostGroup SET Name = ?, FundType = ?, SharingType = ?, BillNo = ?, ExtraCriteria = ? WHERE CGId = ?", args);
    }

    /**
     * Position 0 is the "choose" item and position n the group with CGId n.
     */
    public static void fillCostGroupList(Spinner spinner, Context context) {
        spinner.setAdapter(new KeyValueAdapter(context, "CostGroup", "CGId", "Name", true));
    }

    /**
     * The table and field names are the callers' constants, never user input.
     */
    public static ArrayList<KeyValueView> getKayValueList(String tableName, String keyField, String valueField, boolean hasSelectItem) {
        ArrayList<KeyValueView> list = new ArrayList<>();
        if (hasSelectItem)
            list.add(new KeyValueView(0, SELECT_ITEM));
        // Rows follow ascending key after the optional placeholder at position 0; the value column
        // is read as text.
        return getList("SELECT " + keyField + ", " + valueField + " FROM " + tableName + " ORDER BY " + keyField, null, list,
                cursor -> new KeyValueView(cursor.getInt(0), getText(cursor, 1)));
    }

    public static int GetCostGroupId(String billNo) {
        try {
            // An empty number returns 0 without a query, as do no match and an error.
            if (billNo.isEmpty())
                return 0;
            return getInt("SELECT CGId FROM CostGroup WHERE BillNo = ?", billNo);
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean updateCostGroupBillno(String billNo, int cgId) {
        return execute("UPDATE CostGroup SET BillNo = ? WHERE CGId = ?", billNo, cgId);
    }

    public static ArrayList<CostView> getCostList(int periodId) {
        // LEFT JOIN keeps costs whose group is gone, with '' as the group name; rows are ordered
        // by cost id.
        return getList("SELECT c.CId, g.Name, c.Amount, c.CostDate, c.PayId, c.FromDate, c.ToDate, c.Dsc " +
                "FROM Cost c LEFT JOIN CostGroup g ON g.CGId = c.CGId WHERE c.PId = ? ORDER BY c.CId",
                new String[]{"" + periodId}, new ArrayList<CostView>(),
                cursor -> new CostView(cursor.getInt(0), getText(cursor, 1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4),
                        cursor.getInt(5), cursor.getInt(6), getText(cursor, 7)));
    }

    public static Cost retrieveCost(int costId) {
        Cost cost = new Cost();
        // Same fill-in-place pattern as retrievePerson: a missing id returns the empty new Cost.
        return getFirst("SELECT c.CId, c.CGId, c.PId, c.Amount, c.CostDate, c.PayId, c.FromDate, c.ToDate, c.Dsc, g.Name " +
                "FROM Cost c LEFT JOIN CostGroup g ON g.CGId = c.CGId WHERE c.CId = ?", new String[]{"" + costId}, cost, cursor -> {
            cost.setId(cursor.getInt(0));
            cost.setCGId(cursor.getInt(1));
            cost.setPId(cursor.getInt(2));
            cost.setAmount(cursor.getInt(3));
            cost.setCostDate(cursor.getInt(4));
            cost.setPayId(cursor.getInt(5));
            cost.setFromDate(cursor.getInt(6));
            cost.setToDate(cursor.getInt(7));
            cost.setDsc(getText(cursor, 8));
            cost.setCGName(getText(cursor, 9));
            return cost;
        });
    }

    /**
     * A new cost gets its row id written back, since calculateSharing and the cost SMS use it.
     */
    public static boolean saveCost(Cost cost) {
        try {
            // Id comes last: the INSERT binds the first eight values to statement positions 1 to
            // 8, and the UPDATE binds all nine.
            Object[] args = {cost.getCGId(), cost.getPId(), cost.getAmount(), cost.getCostDate(), cost.getPayId(),
                    cost.getFromDate(), cost.getToDate(), cost.getDsc(), cost.getId()};
            if (cost.getId() == 0) {
                // compileStatement and executeInsert are used instead of execSQL because
                // executeInsert returns the new row id.
                SQLiteStatement statement = mDb.compileStatement("INSERT INTO Cost(CGId, PId, Amount, CostDate, PayId, FromDate, ToDate, Dsc) " +
                        "VALUES(?, ?, ?, ?, ?, ?, ?, ?)");
                for (int i = 0; i < 8; i++)
                    DatabaseUtils.bindObjectToProgram(statement, i + 1, args[i]);
                // executeInsert returns -1 when no row is inserted, which the check below turns
                // into false.
                cost.setId((int) statement.executeInsert());
                statement.close();
            } else
                mDb.execSQL("UPDATE Cost SET CGId = ?, PId = ?, Amount = ?, CostDate = ?, PayId = ?, FromDate = ?, ToDate = ?, Dsc = ? WHERE CId = ?", args);
            // An update keeps the existing positive id, so it returns true.
            return cost.getId() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Replaces the cost's CostSharing rows by the sharing type of its cost group (the SharingType
     * rows 1-12), in the group's fund. Weights: 1 area, 2 people, 11 floor, 12 half area and half
     * people; the others split equally among the units they name. Type 10 is paid from the fixed
     * charge and gets no rows. With rejectFreeUnits vacant units are left out. The rounding
     * remainder goes to the first charged unit, so the shares add up to the cost. False when no
     * unit carries any weight.
     */
    public static boolean calculateSharing(Cost cost, boolean rejectFreeUnits) {
        try {
            // A missing group still comes back with ExtraCriteria "", so the split below never
            // works on null.
            CostGroup group = retrieveCostGroup(cost.getCGId());
            int type = group.getSharingType();
            // For type 9, ExtraCriteria is a comma-separated list of unit numbers matched as exact
            // strings: "3,7" picks units 3 and 7, while " 7" with a space matches no unit.
            List<String> selectedUnits = Arrays.asList(group.getExtraCriteria().split(","));
            // Each entry holds {No, Area, PeopleNo, Floor} of a charged unit.
            ArrayList<int[]> units = new ArrayList<>();
            // Totals over the charged units only; type 12 uses them to weigh area and people
            // equally.
            long sumArea = 0, sumPeople = 0;
            Cursor cursor = mDb.rawQuery("SELECT [No], Area, PeopleNo, Floor, Parking, UnitType, IsVacant FROM Unit ORDER BY [No]", null);
            while (cursor.moveToNext()) {
                int no = cursor.getInt(0), vacant = cursor.getInt(6);
                boolean charged;
                // Selection: type 4 takes occupied units (IsVacant 0), 5 units with parking, 6, 7
                // and 8 units of UnitType 1, 2 and 3, 9 the listed units, 10 none, and any other
                // type every unit.
                switch (type) {
                    case 4:
                        charged = vacant == 0;
                        break;
                    case 5:
                        charged = cursor.getInt(4) > 0;
                        break;
                    case 6:
                    case 7:
                    case 8:
                        charged = cursor.getInt(5) == type - 5;
                        break;
                    case 9:
                        charged = selectedUnits.contains("" + no);
                        break;
                    case 10:
                        charged = false;
                        break;
                    default:
                        charged = true;
                }
                // Only IsVacant equal to exactly 1 counts as vacant here.
                if (charged && !(rejectFreeUnits && vacant == 1)) {
                    units.add(new int[]{no, cursor.getInt(1), cursor.getInt(2), cursor.getInt(3)});
                    sumArea += cursor.getInt(1);
                    sumPeople += cursor.getInt(2);
                }
            }
            cursor.close();

            long[] weights = new long[units.size()];
            long totalWeight = 0;
            for (int i = 0; i < weights.length; i++) {
                int[] unit = units.get(i);
                // Type 12 example: units of area 100 and 50 with 2 and 4 people give sums of 150
                // and 6, so the weights are 100*6 + 2*150 = 900 and 50*6 + 4*150 = 900 and the
                // units pay equal halves.
                weights[i] = type == 1 ? unit[1] : type == 2 ? unit[2] : type == 11 ? unit[3]
                        : type == 12 ? unit[1] * sumPeople + unit[2] * sumArea : 1;
                totalWeight += weights[i];
            }
            // Guards the division below against zero; type 10 passes with no units and only has
            // its old shares deleted.
            if (type != 10 && totalWeight <= 0)
                return false;

            mDb.beginTransaction();
            try {
                // Old shares are removed inside the same transaction, so a failure keeps the
                // previous sharing.
                mDb.execSQL("DELETE FROM CostSharing WHERE CostId = ?", new Object[]{cost.getId()});
                long[] shares = new long[weights.length];
                long rest = cost.getAmount();
                for (int i = 0; i < weights.length; i++) {
                    // Integer division rounds each share down. Example by areas 100, 50 and 50
                    // with an amount of 1001: shares of 500, 250 and 250, leaving a rest of 1.
                    shares[i] = cost.getAmount() * weights[i] / totalWeight;
                    rest -= shares[i];
                }
                for (int i = 0; i < weights.length; i++) {
                    mDb.execSQL("INSERT INTO CostSharing(UnitNo, FundType, CostId, Amount) VALUES(?, ?, ?, ?)",
                            new Object[]{units.get(i)[0], group.getFundType(), cost.getId(), shares[i] + (i == 0 ? rest : 0)});
                }
                mDb.setTransactionSuccessful();
            } finally {
                mDb.endTransaction();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True also when the cost had no shares (sharing type 10).
     */
    public static boolean deleteCostSharings(int costId) {
        return execute("DELETE FROM CostSharing WHERE CostId = ?", costId);
    }

    public static boolean deleteCost(int costId) {
        // Removes only the Cost row; deleteCostSharings removes the cost's CostSharing rows.
        return execute("DELETE FROM Cost WHERE CId = ?", costId);
    }

    public static boolean deleteAllCostSharing() {
        return execute("DELETE FROM CostSharing");
    }

    /**
     * One message per share of the cost, to the occupier for the occupiers' fund and to the owner
     * for the owners' fund; units without that person are skipped.
     */
    public static ArrayList<CostBillSms> getCostBillMessageList(int costId, int amount, String costName, int costDate) {
        // costName, amount and costDate are copied into every message, and each row adds the
        // unit's share and the recipient's pay id.
        return getList("SELECT s.Amount, p.PayId FROM CostSharing s JOIN Unit u ON u.[No] = s.UnitNo " +
                "JOIN Person p ON p.Id = (CASE s.FundType WHEN 1 THEN u.Occupier ELSE u.Owner END) " +
                "WHERE s.CostId = ? ORDER BY s.UnitNo", new String[]{"" + costId}, new ArrayList<CostBillSms>(),
                cursor -> new CostBillSms(costName, amount, costDate, cursor.getInt(0), cursor.getInt(1)));
    }

    private static ArrayList<ChargeView> getChargeViews(String where, String... args) {
        // The where clause is spliced between the joins and ORDER BY, and args bind to its
        // placeholders; an unmatched unit or person yields ''.
        return getList("SELECT c.Id, u.UnitName, " + getPersonName("p") + ", c.Amount, c.PayDate, c.FundType, c.Dsc, c.ReceiptId " +
                "FROM Charge c LEFT JOIN Unit u ON u.[No] = c.UnitNo LEFT JOIN Person p ON p.Id = c.PersonId " + where + " ORDER BY c.Id",
                args, new ArrayList<ChargeView>(),
                cursor -> new ChargeView(cursor.getInt(0), getText(cursor, 1), getText(cursor, 2), cursor.getInt(3), cursor.getInt(4),
                        cursor.getInt(5), getText(cursor, 6), cursor.getInt(7)));
    }

    public static ArrayList<ChargeView> getChargeList(int periodId) {
        return getChargeViews("WHERE c.PId = ?", "" + periodId);
    }

    /**
     * onlyIpg keeps the payments that came from the gateway (a receipt id other than 0).
     */
    public static ArrayList<ChargeView> getChargeReportList(int periodId, int fundType, boolean onlyIpg) {
        return getChargeViews("WHERE c.PId = ? AND c.FundType = ?" + (onlyIpg ? " AND IFNULL(c.ReceiptId, 0) <> 0" : ""),
                "" + periodId, "" + fundType);
    }

    public static Charge retrieveCharge(int chargeId) {
        Charge charge = new Charge();
        // A missing id returns the empty new Charge, as in retrievePerson.
        return getFirst("SELECT Id, UnitNo, PId, PersonId, Amount, PayDate, FundType, Status, Dsc, ReceiptId FROM Charge WHERE Id = ?",
                new String[]{"" + chargeId}, charge, cursor -> {
            charge.setId(cursor.getInt(0));
            charge.setUnitNo(cursor.getInt(1));
            charge.setPeriodId(cursor.getInt(2));
            charge.setPersonId(cursor.getInt(3));
            charge.setAmount(cursor.getInt(4));
            charge.setPayDate(cursor.getInt(5));
            charge.setFundType(cursor.getInt(6));
            charge.setStatus(cursor.getInt(7));
            charge.setDsc(getText(cursor, 8));
            charge.setReceiptId(cursor.getInt(9));
            return charge;
        });
    }

    public static boolean saveCharge(Charge charge) {
        // Id comes last: the INSERT uses the first nine values and the UPDATE all ten.
        Object[] args = {charge.getUnitNo(), charge.getPeriodId(), charge.getPersonId(), charge.getAmount(), charge.getPayDate(),
                charge.getFundType(), charge.getStatus(), charge.getDsc(), charge.getReceiptId(), charge.getId()};
        if (charge.getId() == 0)
            return execute("INSERT INTO Charge(UnitNo, PId, PersonId, Amount, PayDate, FundType, Status, Dsc, ReceiptId) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    Arrays.copyOf(args, 9));
        return execute("UPDATE Charge SET UnitNo = ?, PId = ?, PersonId = ?, Amount = ?, PayDate = ?, FundType = ?, Status = ?, Dsc = ?, " +
                "ReceiptId = ? WHERE Id = ?", args);
    }

    public static boolean deleteCharge(int chargeId) {
        return execute("DELETE FROM Charge WHERE Id = ?", chargeId);
    }

    public static int getLastReceiptId() {
        // IFNULL gives 0 when no charge has a receipt id, so -1 comes only from a failing query.
        return getInt(-1, "SELECT IFNULL(MAX(ReceiptId), 0) FROM Charge");
    }

    /**
     * One row per unit in unit order, for the occupiers' or the owners' fund. The balance is the
     * unit's pre-balance, less its cost shares (modes 2, 3 and 4) and its fixed charge (modes 1 and
     * 4), plus what was paid in the booklet's period.
     */
    public static ArrayList<ClaimView> getClaimList(Booklet booklet, ClaimAdapter.ClaimMode mode) {
        ArrayList<ClaimView> list = new ArrayList<>();
        // Occupiers use the Oc columns, fund type 1 and the unit's Occupier; owners use the Ow
        // columns, fund type 2 and the Owner.
        boolean occupiers = mode == ClaimAdapter.ClaimMode.Occupiers;
        String fund = occupiers ? "Oc" : "Ow";
        // Mode 1 charges the fixed charge only, modes 2 and 3 the cost shares only, and mode 4
        // both; any other mode also takes the shares without the fixed charge.
        boolean withShares = booklet.getMode() != 1;
        boolean withFixCharge = booklet.getMode() == 1 || booklet.getMode() == 4;
        try {
            // The two ? bind the fund type and the period id of the paid-in subquery; a unit with
            // no TotalCostUnit row counts 0.
            Cursor cursor = mDb.rawQuery("SELECT u.[No], u.UnitName, u." + fund + "FixCharge, " + getPersonName("p") + ", u." + fund + "PreBalance, " +
                    "IFNULL(t." + fund + "TotalCost, 0), " +
                    "IFNULL((SELECT SUM(Amount) FROM Charge WHERE UnitNo = u.[No] AND FundType = ? AND PId = ?), 0), " +
                    "u." + fund + "Penalty, u." + fund + "Bonus, IFNULL(p.PayId, 0) " +
                    "FROM Unit u LEFT JOIN Person p ON p.Id = u." + (occupiers ? "Occupier" : "Owner") + " " +
                    "LEFT JOIN TotalCostUnit t ON t.UnitNo = u.[No] ORDER BY u.[No]",
                    new String[]{occupiers ? "1" : "2", "" + booklet.getCurrentPeriod().getPeriodId()});
            while (cursor.moveToNext()) {
                int fixCharge = cursor.getInt(2);
                // Example in mode 4: pre-balance -200, cost shares 300, fixed charge 100 and 500
                // paid give -200 - 300 - 100 + 500 = -100, a debt of 100.
                int amount = cursor.getInt(4) - (withShares ? cursor.getInt(5) : 0) - (withFixCharge ? fixCharge : 0) + cursor.getInt(6);
                list.add(new ClaimView(cursor.getInt(0), getText(cursor, 1), fixCharge, getText(cursor, 3), amount,
                        cursor.getInt(7), cursor.getInt(8), cursor.getInt(9)));
            }
            cursor.close();
        } catch (Exception ignore) {
        }
        // After a failure the rows read before it are still returned.
        return list;
    }

    /**
     * The cost sheet: per unit its earlier debt (both funds), its share of each cost of the
     * period, the fixed charges when asked for, and the total to pay.
     */
    public static String getCostsForSheet(int periodId, boolean withFixCharge) {
        try {
            // Header cells are written in the same CId order as costIds, so each share column
            // lines up under its cost name.
            String content = PublicModules.SHEET_HEADER1;
            ArrayList<Integer> costIds = new ArrayList<>();
            Cursor cursor = mDb.rawQuery("SELECT c.CId, g.Name FROM Cost c LEFT JOIN CostGroup g ON g.CGId = c.CGId WHERE c.PId = ? ORDER BY c.CId",
                    new String[]{"" + periodId});
            while (cursor.moveToNext()) {
                costIds.add(cursor.getInt(0));
                content += getText(cursor, 1) + PublicModules.CELL_DELEMITER;
            }
            cursor.close();
            content += withFixCharge ? PublicModules.SHEET_HEADER2 : PublicModules.SHEET_HEADER3;

            // The key is "unitNo-costId", for example "3-17" for unit 3's share of cost 17; SUM
            // merges any duplicate rows of a pair.
            HashMap<String, Integer> shares = new HashMap<>();
            cursor = mDb.rawQuery("SELECT s.UnitNo, s.CostId, SUM(s.Amount) FROM CostSharing s JOIN Cost c ON c.CId = s.CostId " +
                    "WHERE c.PId = ? GROUP BY s.UnitNo, s.CostId", new String[]{"" + periodId});
            while (cursor.moveToNext())
                shares.put(cursor.getInt(0) + "-" + cursor.getInt(1), cursor.getInt(2));
            cursor.close();

            cursor = mDb.rawQuery("SELECT [No], UnitName, IFNULL(OcPreBalance, 0) + IFNULL(OwPreBalance, 0), " +
                    "IFNULL(OcFixCharge, 0) + IFNULL(OwFixCharge, 0) FROM Unit ORDER BY [No]", null);
            while (cursor.moveToNext()) {
                // Balances are negative for a debt, so pre-balances of -150 and -50 are negated
                // into a debt of 200 printed as a positive number.
                int debt = -cursor.getInt(2);
                int total = debt;
                content += "\n" + cursor.getInt(0) + PublicModules.CELL_DELEMITER + getText(cursor, 1) + PublicModules.CELL_DELEMITER + debt;
                for (int costId : costIds) {
                    // A unit without a share of a cost prints 0 in that column.
                    Integer share = shares.get(cursor.getInt(0) + "-" + costId);
                    content += PublicModules.CELL_DELEMITER + (share == null ? 0 : share);
                    total += share == null ? 0 : share;
                }
                if (withFixCharge) {
                    content += PublicModules.CELL_DELEMITER + cursor.getInt(3);
                    total += cursor.getInt(3);
                }
                // Example: a debt of 200 plus shares of 30 and 20 gives 250, and 350 with fixed
                // charges of 100.
                content += PublicModules.CELL_DELEMITER + total;
            }
            cursor.close();
            return content;
        } catch (Exception e) {
            // Any failure yields "" rather than a partial sheet.
            return "";
        }
    }

    /**
     * The fixed-charge sheet: per unit its earlier debt (both funds), its fixed charges and the
     * total to pay.
     */
    public static String getUnitsForSheet() {
        try {
            String content = PublicModules.SHEET_HEADER1 + PublicModules.SHEET_HEADER2;
            Cursor cursor = mDb.rawQuery("SELECT [No], UnitName, IFNULL(OcPreBalance, 0) + IFNULL(OwPreBalance, 0), " +
                    "IFNULL(OcFixCharge, 0) + IFNULL(OwFixCharge, 0) FROM Unit ORDER BY [No]", null);
            while (cursor.moveToNext()) {
                // Same sign flip as the cost sheet; the total is the debt plus the fixed charges,
                // for example 200 + 100 = 300.
                int debt = -cursor.getInt(2);
                content += "\n" + cursor.getInt(0) + PublicModules.CELL_DELEMITER + getText(cursor, 1) + PublicModules.CELL_DELEMITER +
                        debt + PublicModules.CELL_DELEMITER + cursor.getInt(3) + PublicModules.CELL_DELEMITER + (debt + cursor.getInt(3));
            }
            cursor.close();
            return content;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMsgTemplate(int templateId) {
        // "" when the template is missing or the query fails.
        return getFirst("SELECT Context FROM MsgTemplate WHERE TmplId = ?", new String[]{"" + templateId}, "", cursor -> getText(cursor, 0));
    }

    /**
     * In id order, so a template just added comes last.
     */
    public static ArrayList<MsgTemplateView> getMsgTemplateList() {
        return getList("SELECT TmplId, TmplTitle, Context FROM MsgTemplate ORDER BY TmplId", null, new ArrayList<MsgTemplateView>(),
                cursor -> new MsgTemplateView(cursor.getInt(0), getText(cursor, 1), getText(cursor, 2)));
    }

    public static void fillMsgTemplateList(Spinner spinner, Context context) {
        spinner.setAdapter(new MsgTemplateAdapter(context));
    }

    /**
     * False for a title that is already used (TmplTitle is UNIQUE).
     */
    public static boolean addMsgTemplate(String title) {
        return execute("INSERT INTO MsgTemplate(TmplTitle, Context) VALUES(?, '')", title);
    }

    public static boolean updateContentMsgTemplate(int templateId, String context) {
        return execute("UPDATE MsgTemplate SET Context = ? WHERE TmplId = ?", context, templateId);
    }

    public static boolean SaveBill(Bill bill) {
        // Inserts without looking for an existing row; duplicateBill is the separate check on bill
        // number plus pay id.
        return execute("INSERT INTO Bill(BillNo, PayId, DeadLine, UnitNo, BillType, Status) VALUES(?, ?, ?, ?, ?, ?)",
                bill.getBillNo(), bill.getPayId(), bill.getDeadLine(), bill.getUnitNo(), bill.getBillType(), bill.getStatus());
    }

    public static boolean duplicateBill(String billNo, String payId) {
        // A failing query yields 0 and so false.
        return getInt(0, "SELECT COUNT(*) FROM Bill WHERE BillNo = ? AND PayId = ?", billNo, payId) > 0;
    }

    public static boolean deleteAllBills() {
        return execute("DELETE FROM Bill");
    }

    /**
     * One message per stored bill, to the occupier of its unit; the amount is read from the pay
     * id as the scan screen does.
     */
    public static ArrayList<BillSms> getBillMessageList() {
        // LEFT JOINs keep bills whose unit or occupier is missing, with recipient pay id 0; rows
        // are ordered by insertion id.
        return getList("SELECT b.BillType, b.BillNo, b.PayId, b.DeadLine, b.UnitNo, IFNULL(p.PayId, 0) " +
                "FROM Bill b LEFT JOIN Unit u ON u.[No] = b.UnitNo LEFT JOIN Person p ON p.Id = u.Occupier ORDER BY b.Id",
                null, new ArrayList<BillSms>(),
                cursor -> new BillSms(cursor.getInt(0), getText(cursor, 1), getText(cursor, 2),
                        PublicModules.getAmountFromPayId(getText(cursor, 2)), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5)));
    }

    /**
     * Shows the stored bills in rows of R.layout.bill_view.
     */
    public static void fillBillList(ListView listView, Context context) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        // retrieveUnit runs once per bill to show its unit name.
        for (BillSms bill : getBillMessageList()) {
            HashMap<String, String> row = new HashMap<>();
            row.put("type", bill.getBillTypeName());
            row.put("unit", retrieveUnit(bill.getUnitNo()).getUnitName());
            row.put("id", bill.getBillNo() + " / " + bill.getPayId());
            row.put("pay", bill.getAmount() + " - " + bill.getDeadLine());
            rows.add(row);
        }
        // The key array and the view-id array pair up by position, so each key fills the TextView
        // at the same index.
        listView.setAdapter(new SimpleAdapter(context, rows, R.layout.bill_view, new String[]{"type", "unit", "id", "pay"},
                new int[]{R.id.lbl_bill_type, R.id.lbl_bill_unit, R.id.lbl_bill_id, R.id.lbl_bill_pay}));
    }
}
