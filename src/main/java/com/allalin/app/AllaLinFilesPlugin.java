/*
 * Writes web-layer text to a file whose place the user picks. save builds a create-document intent
 * and starts it with the call kept pending. saved then gets the picker's result, reads the text
 * again from that same call and writes it as UTF-8.
 */
package com.allalin.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Saving files on Android.
 *
 * Hands text from the web layer to the system document creator, so the user
 * picks where the file is written.
 */
@CapacitorPlugin(name = "AllaLinFiles")
public class AllaLinFilesPlugin extends Plugin {

	@PluginMethod
	public void save(PluginCall call) {
		final String name = call.getString("name", "allalin.json");
		final String mime = call.getString("mime", "application/json");
		final String text = call.getString("text");

		// Checked before the picker opens, so the user is never asked where to save nothing.
		if (text == null) {
			call.reject("nothing to save");
			return;
		}

		Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(mime);
		intent.putExtra(Intent.EXTRA_TITLE, name);

		// The string must match the callback method's name; renaming saved breaks the result path.
		startActivityForResult(call, intent, "saved");
	}

	@ActivityCallback
	private void saved(PluginCall call, ActivityResult result) {
		if (call == null) {
			return;
		}

		Uri uri = result.getData() != null ? result.getData().getData() : null;
		if (result.getResultCode() != Activity.RESULT_OK || uri == null) {
			// Cancelled is not an error; it resolves with saved: false.
			JSObject ret = new JSObject();
			ret.put("saved", false);
			call.resolve(ret);
			return;
		}

		// Mode "wt" truncates, so an existing file chosen by the user is overwritten rather than
		// appended to.
		try (OutputStream out = getContext().getContentResolver().openOutputStream(uri, "wt")) {
			if (out == null) {
				throw new Exception("no stream");
			}
			// The text comes from the original call's data, not from any field kept by save.
			String text = call.getString("text", "");
			out.write(text.getBytes(StandardCharsets.UTF_8));
			JSObject ret = new JSObject();
			ret.put("saved", true);
			call.resolve(ret);
		} catch (Exception e) {
			// Every failure, including a null stream, rejects with this one message and drops the
			// exception's detail.
			call.reject("Could not save the file");
		}
	}
}
