package jalriren.penthouse;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import jalriren.penthouse.Entities.Booklet;
import jalriren.penthouse.Lib.DatabaseManager;
import jalriren.penthouse.Lib.PenthouseApplication;

import static org.junit.Assert.assertTrue;

/** A registered building as the wizard leaves it, for the tests of the jobs that start after it. */
public final class TestBuilding {
    /** The open period: month 5 of 1403. */
    public static final int PERIOD = 140305;

    /**
     * The phone's external storage, one folder for the whole run as on a device: FileProvider
     * keeps the first root it sees, so a new folder per test would refuse the later shares.
     */
    private static final Path SD_CARD = sdCard();

    private TestBuilding() {
    }

    private static Path sdCard() {
        try {
            return Files.createTempDirectory("sdcard");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Opens the database and stores what the wizard stores on the server's answer; the booklet is in the application. */
    public static Booklet register(int mode, int units) {
        PenthouseApplication app = (PenthouseApplication) RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageDirectory(SD_CARD);
        assertTrue(DatabaseManager.initDatabaseManager(app));
        Booklet booklet = new Booklet();
        booklet.setBuildingId(7);
        booklet.setName("برج");
        booklet.setManagerFamily("مدیر");
        booklet.setManagerMobileNo("09120000000");
        booklet.setMode(mode);
        booklet.setUnitNo(units);
        booklet.setDefaultArea(100);
        booklet.setOcFixCharge(70);
        booklet.setOwFixCharge(50);
        assertTrue(DatabaseManager.saveBooklet(booklet));
        assertTrue(DatabaseManager.savePeriod(PERIOD, PERIOD * 100 + 1, PERIOD * 100 + 31, 0, 0, 1));
        assertTrue(DatabaseManager.initBookletInfo(app));
        return app.getBooklet();
    }
}
