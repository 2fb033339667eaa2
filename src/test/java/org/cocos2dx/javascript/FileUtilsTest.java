/*
 * Tests the status flags that FileUtils returns and the manifest and device readers in Utils.
 * createFile makes missing parent folders and reports FLAG_EXISTS when called again. setFlag
 * stores a named flag that checkFlag then sees, and copyFile overwrites an existing target.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.raldador.teagame.utils.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void createFileAndDirGiveTheirStatus() {
        // a/b does not exist yet, so the first createFile must also create both folders.
        String dir = folder.getRoot() + "/a/b";
        assertEquals(FileUtils.FLAG_SUCCESS, FileUtils.createFile(dir + "/f.txt"));
        assertEquals(FileUtils.FLAG_EXISTS, FileUtils.createFile(dir + "/f.txt"));
        // A path ending in a slash names a folder, so createFile fails on it.
        assertEquals(FileUtils.FLAG_FAILED, FileUtils.createFile(dir + "/d/"));
        assertEquals(FileUtils.FLAG_SUCCESS, FileUtils.createDir(dir + "/c"));
        assertEquals(FileUtils.FLAG_EXISTS, FileUtils.createDir(dir + "/c"));
    }

    @Test
    public void flagIsSetOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh Robolectric application starts with the flag unset.
        assertFalse(FileUtils.checkFlag(context, "first_run"));
        assertEquals(FileUtils.FLAG_SUCCESS, FileUtils.setFlag(context, "first_run"));
        assertTrue(FileUtils.checkFlag(context, "first_run"));
        // A second setFlag returns FLAG_EXISTS and does not set it again.
        assertEquals(FileUtils.FLAG_EXISTS, FileUtils.setFlag(context, "first_run"));
    }

    @Test
    public void copyFileReplacesTheTarget() throws Exception {
        File src = folder.newFile("src");
        File dst = folder.newFile("dst");
        Files.write(src.toPath(), new byte[]{4, 5});
        Files.write(dst.toPath(), new byte[]{9, 9, 9});

        // The target already holds three bytes; afterwards it must hold exactly the two source
        // bytes.
        assertTrue(FileUtils.copyFile(src.getPath(), dst.getPath()));
        assertArrayEquals(new byte[]{4, 5}, Files.readAllBytes(dst.toPath()));
    }

    @Test
    public void utilsReadTheManifestAndDevice() {
        // release is the environment value that this build's manifest gives.
        assertEquals("release", Utils.getEnvironment(RuntimeEnvironment.getApplication()));
        // getSystemModel returns Build.MODEL unchanged.
        assertEquals(Build.MODEL, Utils.getSystemModel());
    }
}
