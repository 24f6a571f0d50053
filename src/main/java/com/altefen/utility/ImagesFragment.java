/*
 * Lets Unity ask the user for images and get back copies it can open as plain files.
 * SetImagesFragment must be called before the fragment is attached, because onCreate launches the
 * picker at once with the fields as they then stand. The picker's answer comes back to
 * onActivityResult, which gathers at most _count URIs, copies each into the app's files folder
 * through copy, reports each path and then removes the fragment.
 */
package com.altefen.utility;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Headless fragment that lets the user pick up to count images. Each chosen image is copied into
 * the app's own storage and its file path goes to gameObject.method, one message per image; a
 * cancelled pick sends "". The fragment removes itself afterwards.
 */
public class ImagesFragment extends Fragment {
    private static final int REQUEST_SELECT_IMAGES = 1;

    private int _count = 1;
    private String _gameObject = "";
    private String _method = "";

    public void SetImagesFragment(int count, String gameObject, String method) {
        _count = count;
        _gameObject = gameObject;
        _method = method;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Several images may only be chosen when more than one is wanted.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, _count > 1);
        startActivityForResult(intent, REQUEST_SELECT_IMAGES);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SELECT_IMAGES)
            return;

        List<Uri> uris = new ArrayList<Uri>();
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                // Picks beyond _count are dropped: with a count of 2 and five images picked, only
                // the first two are kept.
                for (int i = 0; i < clipData.getItemCount() && uris.size() < _count; i++)
                    uris.add(clipData.getItemAt(i).getUri());
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }

        if (uris.isEmpty())
            UnityPlayer.UnitySendMessage(_gameObject, _method, "");
        for (int i = 0; i < uris.size(); i++) {
            // The index keeps names apart when several copies are made within the same
            // millisecond, as in select_image_<time>_0 and select_image_<time>_1.
            File file = new File(getActivity().getFilesDir(), "select_image_" + System.currentTimeMillis() + "_" + i);
            try {
                copy(uris.get(i), file);
                UnityPlayer.UnitySendMessage(_gameObject, _method, file.getAbsolutePath());
            } catch (IOException e) {
                UtilityPlugin.e("Failed to copy the selected image: " + e.getMessage());
            }
        }

        // Removal follows every answer to this request, whether images were copied, cancelled or
        // failed to copy.
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    private void copy(Uri uri, File file) throws IOException {
        InputStream in = getActivity().getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
        } finally {
            in.close();
            out.close();
        }
    }
}
