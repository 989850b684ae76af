/*
 * Lists the help topic titles from the help_menu_items array and opens HelpViewActivity for the
 * tapped row, passing its position as the page index (position 0 opens help0.html) and its title
 * for the window title.
 */
package net.ixtalio.chilicasinoblackjack;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class HelpMenuListActivity extends ListActivity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setTitle(R.string.help_title);
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.help_menu_items, R.layout.help_list_item);
		setListAdapter(adapter);
		setContentView(R.layout.main_menu_view);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Rebuilt from the same array so getItem(position) returns the title of the row that was
		// tapped.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.help_menu_items, R.layout.help_list_item);
		
		Intent intent = new Intent(this, HelpViewActivity.class);
		intent.putExtra(HelpViewActivity.INFO_TITLE, adapter.getItem(position));
		intent.putExtra(HelpViewActivity.INFO_INDEX, position);
		startActivity(intent);
	}
}
