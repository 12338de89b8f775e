/*
 * Robolectric tests of the df_downTask handler. They cover adding a task and polling getProgress
 * until it finishes, installing and opening the downloaded app, resuming a paused task from the
 * bytes on disk after a restart, pausing and deleting, and the error reply for a bad URL. Each
 * test writes its APK into files and has it fetched from the backend at /files/game.apk.
 */
package com.norvonor.gpa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

public class DownloadTest extends GameTestBase {
    private static final String BUNDLE = "com.example.game";

    private byte[] serve(int size) throws Exception {
        byte[] bytes = new byte[size];
        // A fixed seed makes the served bytes the same on every run.
        new Random(7).nextBytes(bytes);
        Files.write(new File(files, "game.apk").toPath(), bytes);
        return bytes;
    }

    private String add() throws Exception {
        JSONObject reply = call("df_downTask", "{\"op\":\"add\",\"bundle_id\":\"" + BUNDLE + "\",\"download_url\":\""
                + AppConfigLoader.backendUrl + "/files/game.apk\",\"version\":\"1.0\",\"name\":\"Game\",\"size\":\"1\"}");
        assertEquals(0, reply.getInt("status"));
        return reply.getJSONObject("data").getString("task_id");
    }

    private JSONArray progress(String data) throws Exception {
        return call("df_downTask", data).getJSONObject("data").getJSONArray("app_list");
    }

    /** Waits until getProgress lists one task in the given state, and returns it. */
    private JSONObject progressWhen(int status) throws Exception {
        // Returns null until the single task reaches the state, which keeps await polling.
        return await(() -> {
            JSONArray list = progress("{\"op\":\"getProgress\"}");
            return list.length() == 1 && list.getJSONObject(0).getInt("status") == status ? list.getJSONObject(0) : null;
        });
    }

    private File downloaded() {
        // The download is named after the bundle id, in the app's external Downloads directory.
        return new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), BUNDLE + ".apk");
    }

    @Test
    public void addDownloadsWholeFileThenInstallAndOpen() throws Exception {
        byte[] bytes = serve(300000);
        launch();
        String taskId = add();
        JSONObject task = progressWhen(DownloadHelper.STATUS_FINISHED);
        assertEquals(taskId, task.getString("task_id"));
        // size_all is 300000 although add sent size "1", so the total comes from the download
        // itself.
        assertEquals(300000, task.getLong("size_all"));
        assertEquals(300000, task.getLong("size_downloaded"));
        assertArrayEquals(bytes, Files.readAllBytes(downloaded().toPath()));

        // install must start a package-archive view of the file through the app's fileprovider,
        // under downloads/.
        call("df_downTask", "{\"op\":\"install\",\"task_id\":\"" + taskId + "\"}");
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.norvonor.tgzj.fileprovider/downloads/" + BUNDLE + ".apk", install.getDataString());

        PackageInfo installed = new PackageInfo();
        installed.packageName = BUNDLE;
        // Once the package manager lists the bundle, getProgress for that bundle_id must report
        // status 6.
        shadowOf(app.getPackageManager()).installPackage(installed);
        assertEquals(6, progress("{\"op\":\"getProgress\",\"bundle_id\":\"" + BUNDLE + "\"}").getJSONObject(0).getInt("status"));
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = BUNDLE;
        launcher.activityInfo.name = BUNDLE + ".Main";
        // A launcher activity is registered for the package so that open can resolve it and start
        // it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(BUNDLE), launcher);
        call("df_downTask", "{\"op\":\"open\",\"task_id\":\"" + taskId + "\"}");
        assertEquals(BUNDLE + ".Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pausedTaskSurvivesRestartAndStartResumesWithRange() throws Exception {
        byte[] bytes = serve(200000);
        launch();
        String taskId = add();
        progressWhen(DownloadHelper.STATUS_FINISHED);
        // as a run paused at 50000 bytes leaves it: zeros stand for the bytes already on disk
        Files.write(downloaded().toPath(), new byte[50000]);
        String list = app.getString(com.norvonor.tgzj.R.string.download_list_cfg);
        File listFile = new File(app.getFilesDir(), list);
        // In the saved task list, download_status 4 is rewritten as 2, which the restored helper
        // must read as paused.
        Files.write(listFile.toPath(), new String(Files.readAllBytes(listFile.toPath()), "UTF-8")
                .replace("\"download_status\":4", "\"download_status\":2").getBytes("UTF-8"));

        // A new helper over the same list file plays the restart. Only the file was cut to 50000
        // bytes, so the restored size must match the file on disk.
        DownloadHelper restarted = new DownloadHelper(app, null, list);
        restarted.restoreTasks();
        assertEquals(DownloadHelper.STATUS_PAUSED, restarted.getTaskByBundleId(BUNDLE).getDownload_status());
        assertEquals(50000, restarted.getTaskByBundleId(BUNDLE).getSize_downloaded());
        // The game is switched to the restored helper so the following start reaches it.
        game.downloadTaskManager = restarted;
        assertEquals(0, call("df_downTask", "{\"op\":\"start\",\"task_id\":\"" + taskId + "\"}").getInt("status"));
        assertEquals(200000, progressWhen(DownloadHelper.STATUS_FINISHED).getLong("size_all"));
        byte[] got = Files.readAllBytes(downloaded().toPath());
        // The first 50000 bytes stay zeros and the rest match the source from offset 50000, so
        // only the missing range was fetched.
        assertArrayEquals(new byte[50000], Arrays.copyOf(got, 50000));
        assertArrayEquals(Arrays.copyOfRange(bytes, 50000, 200000), Arrays.copyOfRange(got, 50000, 200000));
    }

    @Test
    public void pauseStopsTaskAndDelRemovesItAndItsFile() throws Exception {
        // 32000000 bytes gives the pause time to arrive before the download ends.
        serve(32000000);
        launch();
        String taskId = add();
        call("df_downTask", "{\"op\":\"pause\",\"task_id\":\"" + taskId + "\"}");
        assertTrue(progressWhen(DownloadHelper.STATUS_PAUSED).getLong("size_downloaded") < 32000000);
        // An empty task_id is refused with -1; deleting the real task removes both the task and
        // its file.
        assertEquals(-1, call("df_downTask", "{\"op\":\"del\",\"task_id\":\"\"}").getInt("status"));
        assertEquals(0, call("df_downTask", "{\"op\":\"del\",\"task_id\":\"" + taskId + "\"}").getInt("status"));
        assertEquals(0, progress("{\"op\":\"getProgress\"}").length());
        assertFalse(downloaded().exists());
    }

    @Test
    public void badUrlAnswersWithTheError() throws Exception {
        launch();
        // A download_url without a scheme fails in add, and the java.net.URL parser's "no
        // protocol" message is passed on to the page.
        JSONObject reply = call("df_downTask", "{\"op\":\"add\",\"bundle_id\":\"b\",\"download_url\":\"not a url\"}");
        assertEquals(-1, reply.getInt("status"));
        assertTrue(reply.getString("msg").contains("no protocol"));
    }
}
