/*
 * Drives IgaAssetManager through the SDK listener against a server that each test starts and
 * stops. Every onAdReady JSON and every "failed: " message is collected in results. Each test
 * resets SDK state, inits with app id app1, and requests ad id ad1 from networks built from a URL,
 * an initialised flag, one ad id and the asset types they serve. The tests check how many reports
 * arrive, the JSON fields, the stored image and icon files, and FileUtils.getFileExtension.
 */
package app.iga;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.ads.core.SdkManager;
import app.ads.core.util.FileUtils;

import com.pokkt.sdk.AdConfig;
import com.pokkt.sdk.adnetworks.AdNetwork;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInAdNetwork;
import standin.StandInServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class IgaAssetManagerTest {

    /**
     * These are the four asset types a network can serve, and every report is expected to carry
     * one entry per type.
     */
    private static final List<String> ALL = Arrays.asList("FU", "BANNER", "HOARDING", "COLLECTIBLE");

    /**
     * The listener set up in setUp appends here, and request waits for this list to become
     * non-empty.
     */
    private final List<String> results = new ArrayList<>();
    private Application app;
    private StandInServer server;
    private String base;
    private IgaAssetManager manager;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAll();
        app = RuntimeEnvironment.getApplication();
        SdkManager.getInstance().init(app, "app1");
        SdkManager.getInstance().setListener(new SdkManager.AdListener() {
            @Override
            public void onAdReady(AdConfig config, String json) {
                results.add(json);
            }

            @Override
            public void onAdFailed(AdConfig config, String message) {
                results.add("failed: " + message);
            }
        });
        server = new StandInServer(new JSONObject(), 0);
        // base is the root URL that the networks and the fetch calls below build on.
        base = server.start();
        manager = new IgaAssetManager();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AdNetwork network(String url, boolean initialised, String adId, List<String> types) {
        // Each network offers exactly one ad id. Because requestAds always asks for ad1, a network
        // built with another id is not eligible.
        return new StandInAdNetwork(url, initialised, Collections.singletonList(adId), types);
    }

    private void request(AdNetwork... networks) {
        manager.requestAds(app, Arrays.asList(networks), "ad1");
        // requestAds reports later, so this idles until the listener has fired at least once.
        TestSupport.idleUntil(() -> !results.isEmpty());
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            // A missing or unreadable file reads as an empty array. Comparisons then simply fail
            // while idleUntil polls, rather than throwing.
            return new byte[0];
        }
    }

    @Test
    public void requestAdsSkipsIneligibleNetworksAndReportsEveryAssetOnce() throws Exception {
        // The first network is not initialised and the second offers another ad id, so only the
        // third, at the server root, may be used. The /gone URLs give HTTP 404, as the failure
        // test shows.
        request(network(base + "/gone", false, "ad1", ALL), network(base + "/gone", true, "other", ALL),
                network(base, true, "ad1", ALL));
        // The report may come before the icons are saved, so this waits until every asset has an
        // icon path.
        TestSupport.idleUntil(() -> manager.assets.values().stream().allMatch(a -> !a.iconPath.isEmpty()));

        assertEquals(1, results.size());
        assertEquals(4, manager.readyCount);
        JSONObject json = new JSONObject(results.get(0));
        assertEquals(4, json.length());
        JSONObject banner = json.getJSONObject("BANNER");
        File dir = new File(FileUtils.getStorageDir());
        assertEquals("ad1_BANNER", banner.getString("offerId"));
        assertEquals(new File(dir, "512x256.png").getPath(), banner.getString("path"));
        assertEquals(512, banner.getInt("width"));
        assertEquals(256, banner.getInt("height"));
        assertEquals("BANNER", banner.getString("igaType"));
        // BANNER is expected to use container type 2, with a click URL built from its offer id,
        // ad1_BANNER.
        assertEquals(2, banner.getInt("igaContainerType"));
        assertEquals(base + "/click/ad1_BANNER", banner.getString("igaFUClickUrl"));
        for (IgaAsset asset : manager.assets.values()) {
            String size = asset.width + "x" + asset.height;
            // Each stored image must equal what the server serves at /image/<width>x<height>.png
            // with shade=image. Its icon must be named icon<width>x<height>.png in the same
            // storage directory.
            assertArrayEquals(fetch(base + "/image/" + size + ".png?shade=image"), read(new File(asset.path)));
            assertEquals(new File(dir, "icon" + size + ".png").getPath(), asset.iconPath);
        }
    }

    @Test
    public void loadAssetFetchesPrimaryForContainerOneAndSecondaryOtherwise() throws Exception {
        request(network(base, true, "ad1", ALL));
        IgaAsset banner = manager.assets.get("BANNER");
        // loadAsset writes to <offerId>.png in the storage directory, so both calls below
        // overwrite the same file.
        File file = new File(FileUtils.getStorageDir(), "ad1_BANNER.png");
        byte[] primary = fetch(banner.primaryUrl);
        byte[] secondary = fetch(banner.secondaryUrl);

        // Container type 1 must load the primary image. The second call, with type 2, must replace
        // the file with the secondary image.
        manager.loadAsset(app, 1, "BANNER");
        TestSupport.idleUntil(() -> Arrays.equals(primary, read(file)));
        assertArrayEquals(primary, read(file));

        manager.loadAsset(app, 2, "BANNER");
        TestSupport.idleUntil(() -> Arrays.equals(secondary, read(file)));
        assertArrayEquals(secondary, read(file));
    }

    @Test
    public void noEligibleNetworkFailsAtOnce() {
        // A network that is not initialised, one with the wrong ad id, and an empty list all fail
        // right away, so no idle wait is needed before the assert.
        manager.requestAds(app, Arrays.asList(network(base, false, "ad1", ALL), network(base, true, "other", ALL)), "ad1");
        manager.requestAds(app, new ArrayList<AdNetwork>(), "ad1");

        assertEquals(Collections.nCopies(2, "failed: invalid or no IGA supporting ad-networks!"), results);
    }

    @Test
    public void failedCampaignsCountAndPartialSuccessReportsEveryAsset() throws Exception {
        request(network(base, true, "ad1", ALL));
        // Clears the first report so that the second request's single report can be checked on its
        // own.
        results.clear();

        // Only BANNER is served now. The other three types still count toward readyCount and are
        // reported with an empty path and offerId.
        request(network(base, true, "ad1", Collections.singletonList("BANNER")));
        TestSupport.idleUntil(() -> !manager.assets.get("BANNER").iconPath.isEmpty());

        assertEquals(1, results.size());
        assertEquals(4, manager.readyCount);
        JSONObject json = new JSONObject(results.get(0));
        assertEquals(4, json.length());
        assertEquals(manager.assets.get("BANNER").path, json.getJSONObject("BANNER").getString("path"));
        assertEquals("", json.getJSONObject("FU").getString("path"));
        assertEquals("", json.getJSONObject("FU").getString("offerId"));
    }

    @Test
    public void noDownloadedImageFailsWithEachError() {
        request(network(base + "/gone", true, "ad1", ALL));

        assertEquals(Collections.singletonList("failed: assets are not downloaded!"), results);
        // All four assets count as ready even though every download failed, and each keeps the
        // HTTP error it got.
        assertEquals(4, manager.readyCount);
        assertEquals("HTTP 404", manager.assets.get("HOARDING").errorMessage);
    }

    @Test
    public void fileExtensionKeepsTheDotAndIgnoresQueryAndHost() {
        // The extension is taken from the URL path only. The dot is kept, the query is ignored
        // even though it holds a dot, and a dotted host with no file extension gives an empty
        // string.
        assertEquals(".png", FileUtils.getFileExtension("http://h/image/4x4.png?shade=a.b"));
        assertEquals("", FileUtils.getFileExtension("http://h.com/image/4x4"));
        assertEquals("", FileUtils.getFileExtension("http://h.com"));
    }
}
