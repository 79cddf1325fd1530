/*
 * Checks that the files plugin's save call, posted through the bridge as the web layer would,
 * opens the system's create-document picker and writes only what the picked result allows. Each
 * test launches the app, posts a call, reads the intent the activity started, then hands back a
 * result through the Robolectric shadow. `idle` must run after each result so the plugin's write
 * and reply happen before the assertions. Target files come from a `TemporaryFolder`, so each test
 * writes into its own fresh directory.
 */
package com.allalin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class AllaLinFilesPluginTest extends AppTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void saveWritesTheTextToThePickedDocument() throws Exception {
        try (ActivityController<MainActivity> app = launch()) {
            MainActivity activity = app.get();
            // The text is itself a JSON string with escaped quotes, and it holds a non-ASCII
            // letter, so the check at the end tests both verbatim copying and UTF-8 encoding.
            call(activity, "AllaLinFiles", "save", "{\"name\":\"trip.json\",\"text\":\"{\\\"peak\\\":\\\"Allalinhörnli\\\"}\"}");

            Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_CREATE_DOCUMENT, intent.getAction());
            assertTrue(intent.hasCategory(Intent.CATEGORY_OPENABLE));
            assertEquals("application/json", intent.getType());
            assertEquals("trip.json", intent.getStringExtra(Intent.EXTRA_TITLE));

            File file = folder.newFile("trip.json");
            // A plain file URI stands in for the document the user picks.
            shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            idle();
            assertEquals("{\"peak\":\"Allalinhörnli\"}", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            // Passing the reply as the message shows the whole script when the check fails.
            assertTrue(reply(activity), reply(activity).contains("\"saved\":true"));
        }
    }

    @Test
    public void saveRejectsNoTextWritesNothingWhenCancelledAndRejectsAFailedWrite() throws Exception {
        try (ActivityController<MainActivity> app = launch()) {
            MainActivity activity = app.get();
            ShadowActivity shadow = shadowOf(activity);
            // With no text, the call is refused before any picker opens, as the null intent below
            // confirms.
            String reply = call(activity, "AllaLinFiles", "save", "{\"name\":\"trip.json\"}");
            assertTrue(reply, reply.contains("\"success\":false") && reply.contains("nothing to save"));
            assertNull(shadow.getNextStartedActivityForResult());

            // No name is given here, yet a picker still opens.
            call(activity, "AllaLinFiles", "save", "{\"text\":\"kept\"}");
            File file = folder.newFile("untouched.json");
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED,
                    new Intent().setData(Uri.fromFile(file)));
            idle();
            // Although the cancelled result still carries a URI, the file stays at zero bytes.
            assertEquals(0, file.length());
            reply = reply(activity);
            assertTrue(reply, reply.contains("\"saved\":false"));

            // A folder cannot be written as a file.
            call(activity, "AllaLinFiles", "save", "{\"text\":\"kept\"}");
            // The URI points at the temporary folder's root directory.
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(folder.getRoot())));
            idle();
            reply = reply(activity);
            assertTrue(reply, reply.contains("\"success\":false") && reply.contains("Could not save the file"));
        }
    }
}
