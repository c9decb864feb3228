/*
 * Stand-in for aFileChooser's FileChooserActivity (that library is not served): a small folder
 * chooser. It lists the folders in the current one, starting at external storage; a tap opens a
 * folder, ".." goes up, and "Use this folder" returns the current folder's file: Uri.
 */
package com.ipaulpro.afilechooser;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FileChooserActivity extends ListActivity {
	File current;
	ArrayList<File> folders = new ArrayList<File>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button choose = new Button(this);
		choose.setId(android.R.id.button1);
		choose.setText("Use this folder");
		choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().setData(Uri.fromFile(current)));
				finish();
			}
		});
		layout.addView(choose);
		ListView list = new ListView(this);
		list.setId(android.R.id.list);
		layout.addView(list);
		setContentView(layout);
		show(Environment.getExternalStorageDirectory());
	}

	void show(File folder) {
		current = folder;
		setTitle(folder.getAbsolutePath());
		folders.clear();
		ArrayList<String> names = new ArrayList<String>();
		if (folder.getParentFile() != null) {
			folders.add(folder.getParentFile());
			names.add("..");
		}
		File[] files = folder.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.isDirectory()) {
					folders.add(file);
					names.add(file.getName());
				}
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		show(folders.get(position));
	}
}
