/*
 * Shows one pattern pack by its name and lists, in a three-column grid, the paths PatternLibrary
 * finds in the pack's folder. The download button starts DownloadTask: its background step calls
 * download, and its result step hides the progress bar and reloads the grid from the folder.
 * download builds the zip address from a preference, unpacks into one fixed temporary folder, and
 * renames that folder into the pack folder's place.
 */
package com.norsato.android.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import beauty.plus.garden.photo.frame.R;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.norsato.android.adapter.PatternDetailAdapter;
import com.norsato.android.model.PatternItem;
import com.norsato.android.pattern.PatternLibrary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * One pattern pack: its name, its patterns in a grid and a button that downloads it from the
 * pattern server (a zip of PNG files, one of them named with pattern_icon) into
 * getPatternDirectory(context, pack).
 */
public class PatternDetailFragment extends Fragment {

    /** The shared preference that overrides the server address in R.string.pattern_server_url. */
    public static final String SERVER_PREFERENCE = "pattern_server_url";
    View downloadButton;
    ProgressBar progressBar;
    View progressBarContainer;
    RecyclerView recyclerView;
    TextView textView;
    Unbinder unbinder;
    String pack;
    PatternDetailAdapter adapter;

    public static PatternDetailFragment newInstance(String pack) {
        PatternDetailFragment fragment = new PatternDetailFragment();
        Bundle args = new Bundle();
        args.putString("pack", pack);
        fragment.setArguments(args);
        return fragment;
    }

    /** The folder of one pack; an empty name gives the folder that holds every pack. */
    public static File getPatternDirectory(Context context, String pack) {
        // With pack "Roses" this is filesDir/patterns/Roses.
        return new File(new File(context.getFilesDir(), "patterns"), pack);
    }

    /** Newest pack first. */
    public static void sortFiles(File[] files) {
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The arguments are swapped so larger modification times, the newer files, sort
                // first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pattern_detail, container, false);
        unbinder = ButterKnife.bind(this, view);
        pack = getArguments().getString("pack");
        textView.setText(pack);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new PatternDetailAdapter(getActivity(), patternPaths(getActivity()));
        recyclerView.setAdapter(adapter);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The application context outlives this page, and the task still uses it for its
                // download and toast after the page closes.
                new DownloadTask(getActivity().getApplicationContext()).execute();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    String[] patternPaths(Context context) {
        // The folder is passed with a trailing separator, and the grid takes only each item's
        // filePath, in the order listPatternsInDir returns.
        ArrayList<PatternItem> items = PatternLibrary.listPatternsInDir(getPatternDirectory(context, pack) + File.separator);
        String[] paths = new String[items.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = items.get(i).filePath;
        }
        return paths;
    }

    /**
     * Unpacks the pack into a temporary folder and moves it into place only when all of it has
     * arrived, so a failed download leaves no half pack and keeps the pack that was installed.
     */
    static boolean download(Context context, String pack) {
        File temp = new File(context.getFilesDir(), "pattern_download");
        // Clears whatever an earlier run left in the temporary folder; every download shares this
        // one folder.
        deleteAll(temp);
        String server = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(SERVER_PREFERENCE, context.getString(R.string.pattern_server_url));
        try {
            // The pack name and .zip are appended with no separator, so the stored server address
            // has to end with one.
            ZipInputStream zip = new ZipInputStream(new URL(server + pack + ".zip").openStream());
            temp.mkdirs();
            byte[] buffer = new byte[8192];
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (!entry.isDirectory()) {
                    // Only the last name part of an entry is kept, so files from folders inside
                    // the zip land directly in the temporary folder, and files with the same name
                    // overwrite each other.
                    OutputStream out = new FileOutputStream(new File(temp, new File(entry.getName()).getName()));
                    for (int n = zip.read(buffer); n > 0; n = zip.read(buffer)) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                }
            }
            zip.close();
            File target = getPatternDirectory(context, pack);
            target.getParentFile().mkdirs();
            // An empty zip installs nothing and leaves the current pack in place; the method then
            // returns false.
            if (temp.list().length > 0) {
                // renameTo does not replace a folder that still holds files, so the installed pack
                // is removed first.
                deleteAll(target);
                if (temp.renameTo(target)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        deleteAll(temp);
        return false;
    }

    static void deleteAll(File file) {
        // listFiles is null for a plain or missing file, so the recursion stops there; children go
        // first because a folder is deleted only once it is empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    class DownloadTask extends AsyncTask<Void, Void, Boolean> {
        Context context;

        DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            progressBarContainer.setVisibility(View.VISIBLE);
            // Disabling the button keeps a second download from starting while this one uses the
            // shared temporary folder.
            downloadButton.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a worker thread and reads pack from the fragment.
            return download(context, pack);
        }

        @Override
        protected void onPostExecute(Boolean done) {
            if (!done) {
                Toast.makeText(context, R.string.pattern_download_failed, Toast.LENGTH_LONG).show();
            }
            // The page may have been closed meanwhile.
            if (progressBarContainer == null) {
                return;
            }
            progressBarContainer.setVisibility(View.GONE);
            downloadButton.setEnabled(true);
            // The grid is rebuilt from a fresh scan of the folder whether or not the download
            // succeeded.
            adapter.setPaths(patternPaths(context));
        }
    }
}
