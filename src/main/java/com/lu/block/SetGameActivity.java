/*
 * Lists the entries of R.array.menu and, on a tap, opens a single-choice dialog for music or
 * vibration. The pick is written straight into the static DataSet flags, and the dialog closes.
 * Nothing else is stored, so the game screen sees the new value when it next starts.
 */
package com.lu.block;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Settings: music and vibration, each on or off, for the next game.
 */
public class SetGameActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(ArrayAdapter.createFromResource(this, R.array.menu, android.R.layout.simple_list_item_1));
	}

	@Override
	protected void onListItemClick(ListView l, View v, final int position, long id) {
		// Item 0 is music, item 1 vibration; choice 0 is on, 1 off.
		boolean on = position == 0 ? DataSet.music : DataSet.vibrator;
		// The checked choice mirrors the current flag, so the dialog opens on the present setting:
		// music on checks item 0, and music off checks item 1.
		new AlertDialog.Builder(this)
				.setTitle(position == 0 ? R.string.music : R.string.vibrator)
				.setSingleChoiceItems(position == 0 ? R.array.musicItem : R.array.vibratorItem, on ? 0 : 1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// position is final so the listener can read it later. Any
								// position other than 0 changes vibration.
								if (position == 0) {
									DataSet.music = which == 0;
								} else {
									DataSet.vibrator = which == 0;
								}
								dialog.dismiss();
							}
						})
				.show();
	}
}
