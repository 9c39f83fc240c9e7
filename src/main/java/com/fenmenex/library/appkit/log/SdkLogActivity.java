/*
 * Screen that reads one log file handed over through the intent and lists its parsed records.
 * buildIntent puts the File in as a serializable extra; onCreate reads it back, sets the title and
 * starts a background task that turns each line into a record with SdkSection.parse. When the task
 * finishes it hides the progress bar, shows the list and gives the records to the adapter.
 * onDestroy cancels the task so that its result is not delivered after the activity is gone.
 */
package com.fenmenex.library.appkit.log;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmenex.library.appkit.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the records of one log file, in the order they were written.
 */
public class SdkLogActivity extends AppCompatActivity {

    private static final String EXTRA_FILE = "EXTRA_FILE";

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private SdkLogSectionRecyclerAdapter recyclerAdapter;

    private GetSectionsTask getSectionsTask;

    /**
     * Start the screen through this method: onCreate needs the extra it sets.
     */
    public static Intent buildIntent(Context context, File file) {
        Intent intent = new Intent(context, SdkLogActivity.class);
        intent.putExtra(EXTRA_FILE, file);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same views as the file list: a progress bar and a list.
        setContentView(R.layout.sdk_activity_logs);

        File file = (File) getIntent().getSerializableExtra(EXTRA_FILE);
        // Without the extra the file is null and this line throws, so starting the activity any
        // way other than buildIntent fails here.
        setTitle(file.getName());

        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);

        recyclerAdapter = new SdkLogSectionRecyclerAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(recyclerAdapter);

        getSectionsTask = new GetSectionsTask();
        getSectionsTask.execute(file);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getSectionsTask != null) {
            // cancel(true) also interrupts the reading thread, and AsyncTask then calls
            // onCancelled instead of onPostExecute, so the views of a destroyed activity are not
            // touched.
            getSectionsTask.cancel(true);
        }
    }

    /**
     * A non-static inner class, so it holds a reference to the activity until it ends; the
     * progress bar shows for as long as it runs.
     */
    private class GetSectionsTask extends AsyncTask<File, Integer, List<SdkSection>> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        protected List<SdkSection> doInBackground(File... files) {
            // Lines that are not records are skipped; an unreadable file shows what was read.
            List<SdkSection> sections = new ArrayList<>();
            // files[0] is the single file passed to execute; FileReader decodes it with the
            // platform's default charset.
            try (BufferedReader reader = new BufferedReader(new FileReader(files[0]))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    SdkSection section = SdkSection.parse(line);
                    if (section != null) {
                        sections.add(section);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return sections;
        }

        @Override
        protected void onPostExecute(List<SdkSection> sections) {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerAdapter.setNewData(sections);
        }
    }
}
