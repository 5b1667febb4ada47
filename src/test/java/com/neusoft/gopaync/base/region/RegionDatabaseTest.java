/*
 * Tests the region database bundled in the assets and RegionStore's saved region. initRegion
 * extracts the database file and writes the default region only when none is stored. Lookups
 * follow level and parent code, and the search results come back in database order. An unreadable
 * local file is replaced from the assets when RegionDatabase opens.
 */
package com.neusoft.gopaync.base.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.neusoft.gopaync.base.region.data.GB2260Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The bundled GB2260 database (assets/databases/city.zip) and the chosen-region store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegionDatabaseTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Mapping rows to names lets a list be compared, order included, as a single string.
     */
    private static List<String> names(List<GB2260Data> rows) {
        List<String> out = new ArrayList<>();
        for (GB2260Data row : rows) {
            out.add(row.getName());
        }
        return out;
    }

    @Test
    public void initRegionExtractsTheDatabaseAndWritesTheDefaultOnlyOnce() {
        // The first call extracts the file to getDBPath and stores the default region, 110000.
        assertTrue(RegionStore.initRegion(app));
        assertTrue(new File(RegionDatabase.getDBPath(app)).exists());
        assertEquals("110000", RegionStore.loadRegion(app).getId());

        GB2260Data chosen = new GB2260Data();
        chosen.setId("320402");
        chosen.setName("天宁区");
        RegionStore.saveRegion(app, chosen);
        // A second call after saveRegion keeps the chosen region, so the default is written only
        // when nothing is stored.
        assertTrue(RegionStore.initRegion(app));
        assertEquals("天宁区", RegionStore.loadRegion(app).getName());

        // cleanRegion removes the stored region entirely, so loadRegion returns null instead of
        // the default.
        RegionStore.cleanRegion(app);
        assertNull(RegionStore.loadRegion(app));
    }

    @Test
    public void lookupsFollowLevelAndParent() throws Exception {
        RegionDatabase db = new RegionDatabase(app);
        // finally closes the database even when an assertion fails.
        try {
            assertEquals("[北京市, 江苏省, 广西壮族自治区]", names(db.getProvinces()).toString());
            assertEquals("[南京市, 常州市]", names(db.getCities("320000")).toString());
            assertEquals("[天宁区, 钟楼区]", names(db.getDistricts("320400")).toString());

            // the province and the city of a municipality share a name; the level tells them apart
            assertEquals("110000", db.getProvinceByName("北京市").getId());
            assertEquals("110100", db.getCityByName("北京市").getId());
            // a district is matched under its own city only
            String changzhou = db.getCityByName("常州市").getId();
            assertEquals("320402", db.getDistrictByName("天宁区", changzhou).getId());
            // The same district name under another city's code finds nothing, because the parent
            // is part of the match.
            assertNull(db.getDistrictByName("天宁区", "320100"));
            // An unknown id returns null rather than throwing.
            assertNull(db.getDetailById("999999"));

            // searchAll matches the character at every level, while searchCities keeps only city
            // rows from the same matches.
            assertEquals("[天宁区, 南宁市, 兴宁区]", names(db.searchAll("宁")).toString());
            assertEquals("[南宁市]", names(db.searchCities("宁")).toString());
        } finally {
            db.close();
        }
    }

    @Test
    public void anUnreadableLocalFileIsReplacedFromTheAssets() throws Exception {
        // Junk bytes are written at the database path before opening, so the constructor must
        // detect the bad file and extract it again.
        File dbFile = new File(RegionDatabase.getDBPath(app));
        // mkdirs is needed because the databases directory may not exist yet in a new sandbox.
        dbFile.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(dbFile);
        out.write("not a database".getBytes("UTF-8"));
        out.close();

        RegionDatabase db = new RegionDatabase(app);
        try {
            assertEquals("常州市", db.getDetailById("320400").getName());
        } finally {
            db.close();
        }
    }
}
