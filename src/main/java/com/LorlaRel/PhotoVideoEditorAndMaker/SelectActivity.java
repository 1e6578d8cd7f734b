/*
 * Lists audio from the internal and external MediaStore collections in one list, filtered by
 * supported file extensions and an optional search query, and opens a music editor for a tapped
 * row. Loaders with ids 0 and 1 each deliver a cursor. onLoadFinished waits until both have
 * arrived, then merges them for the adapter. reloadLoaders clears both cursors and restarts the
 * loaders with the current query text. onCreateLoader builds the query from the showAll flag and
 * that text. A successful edit result is passed back as this activity's own result.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.LorlaRel.PhotoVideoEditorAndMaker.Music.AudioFiles;
import com.LorlaRel.PhotoVideoEditorAndMaker.ads.AdManager;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class SelectActivity extends ListActivity implements LoaderManager.LoaderCallbacks<Cursor> {
  /**
   * The two projections differ only in their last entry, the quoted content URI of their own
   * collection, so both cursors share one column layout for the MergeCursor.
   */
  private static final String[] internalProjection;
  private static final String[] externalProjection;

  static {
    internalProjection = new String[]{"_id", "_data", "title", "artist", "album", "is_ringtone", "is_alarm", "is_notification", "is_music",
        "\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\""};
  }

  static {
    externalProjection = new String[]{"_id", "_data", "title", "artist", "album", "is_ringtone", "is_alarm", "is_notification", "is_music",
        "\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\""};
  }

  AdView adView;
  @BindView(R.id.adContainerView)
  RelativeLayout adContainerView;
  private SearchView searchView;
  private Cursor internalCursor;
  private Cursor externalCursor;
  private SimpleCursorAdapter adapter;
  private boolean wasGetContentIntent;
  /**
   * Starts false in onCreate and is set to true only by the show menu item, after which the query
   * matches every file instead of the extension list.
   */
  private boolean showAll;

  // This reloads the LoaderManager after we change the filter
  // parameters in the cursor.
  private void reloadLoaders() {
    // Clearing both cursors makes onLoadFinished wait for both restarted loaders before it swaps,
    // so a new cursor is never merged with a stale one.
    internalCursor = null;
    externalCursor = null;
    Bundle args = new Bundle();
    args.putString("filter", searchView.getQuery().toString());
    // Ids 0 and 1 must match the cases in onCreateLoader and onLoadFinished.
    getLoaderManager().restartLoader(0, args, this);
    getLoaderManager().restartLoader(1, args, this);
  }

  /**
   * Checks the type flags in the order ringtone, alarm, notification, music and uses the first
   * non-zero one; a row with none of these flags keeps whatever image the view already had.
   */
  private void setRowIcon(ImageView iv, Cursor c) {
    if (c.getInt(c.getColumnIndexOrThrow("is_ringtone")) != 0) {
      iv.setImageResource(R.drawable.type_ringtone);
    } else if (c.getInt(c.getColumnIndexOrThrow("is_alarm")) != 0) {
      iv.setImageResource(R.drawable.type_alarm);
    } else if (c.getInt(c.getColumnIndexOrThrow("is_notification")) != 0) {
      iv.setImageResource(R.drawable.type_notification);
    } else if (c.getInt(c.getColumnIndexOrThrow("is_music")) != 0) {
      iv.setImageResource(R.drawable.type_music);
    }
    String path = c.getString(c.getColumnIndexOrThrow("_data"));

    AudioFiles.handlePath(path);
  }

  private void showErrorDialog(CharSequence msg) {
    new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(getResources().getText(R.string.alert_title_failure)).setMessage(msg).setPositiveButton(R.string.alert_ok_button, new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface dialog, int whichButton) {
        finish();
      }
    }).setCancelable(false).show();
  }

  /**
   * Reads _data at the adapter cursor's current position and sends it as the intent data; the
   * target class name is built from this package name, and request code 1 is the one
   * onActivityResult handles.
   */
  private void openEditor() {
    Cursor c = adapter.getCursor();
    String path = c.getString(c.getColumnIndexOrThrow("_data"));
    try {
      Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(path));
      intent.putExtra("was_get_content_intent", wasGetContentIntent);
      intent.setClassName(getPackageName(), getPackageName() + ".EditActivitymusic");
      startActivityForResult(intent, 1);
    } catch (Exception e) {
      Log.e("Mp3 Cutter", "Couldn't start editor");
    }
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    switch (loader.getId()) {
      case 0:
        internalCursor = data;
        break;
      case 1:
        externalCursor = data;
        break;
      default:
        // Ignore
        return;
    }

    // Internal rows come first in the merged list, followed by external rows.
    if (internalCursor != null && externalCursor != null) {
      Cursor[] cursors = new Cursor[2];
      cursors[0] = internalCursor;
      cursors[1] = externalCursor;
      MergeCursor mergeCursor = new MergeCursor(cursors);
      adapter.swapCursor(mergeCursor);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 1:
        // Only a successful edit forwards its data as this activity's result.
        if (resultCode != RESULT_OK) {
          break;
        }
        setResult(RESULT_OK, data);
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    showAll = false;

    // Any storage state other than mounted read-write shows an error dialog whose OK button
    // finishes the activity, and the list is never set up.
    String status = Environment.getExternalStorageState();
    if (status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
      showErrorDialog(getResources().getText(R.string.sdcard_readonly));
      return;
    } else if (status.equals(Environment.MEDIA_SHARED)) {
      showErrorDialog(getResources().getText(R.string.sdcard_shared));
      return;
    } else if (!status.equals(Environment.MEDIA_MOUNTED)) {
      showErrorDialog(getResources().getText(R.string.no_sdcard));
      return;
    }

    setContentView(R.layout.media_select);
    ButterKnife.bind(this);
    adView = new AdView(this);
    adView.setAdUnitId(getString(R.string.add_id));

    // Add the ad view to its container.
    adContainerView.addView(adView);
    AdManager.getInstance().loadBanner(this, adView);

    /*
     * Use two cursors to show both internal and external choices. To do
     * this we use a MergeCursor to pass a single Cursor to the
     * SimpleCursorAdapter.
     */
    try {

      // SimpleCursorAdapter pairs source columns with view ids by index, so the first _id goes to
      // row_icon, where the view binder below draws the type icon instead of text.
      adapter = new SimpleCursorAdapter(this, R.layout.media_select_row, // Use a template that displays a text view
          null, // Empty cursor for now
          new String[]{"artist", "album", "title", "_id", "_id"}, new int[]{R.id.row_artist, R.id.row_album, R.id.row_title, R.id.row_icon}, 0);

      setListAdapter(adapter);

      getListView().setItemsCanFocus(true);
      getListView().setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
          openEditor();
        }
      });

      internalCursor = null;
      externalCursor = null;
      // The loaders start with null args, so the first query has no search filter.
      getLoaderManager().initLoader(0, null, this);
      getLoaderManager().initLoader(1, null, this);
    } catch (SecurityException ex) {
      Log.e("Mp3 Cutter", ex.toString());
    } catch (IllegalArgumentException ex) {
      Log.e("Mp3 Cutter", ex.toString());
    }

    // Returning false for other views lets the adapter apply its default text binding to artist,
    // album and title.
    adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
      public boolean setViewValue(View view, Cursor c, int columnIndex) {
        int id = view.getId();
        if (id != R.id.row_icon) {
          return false;
        }
        SelectActivity.this.setRowIcon((ImageView) view, c);
        return true;
      }
    });
    registerForContextMenu(getListView());
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    Uri baseUri;
    String[] projection;
    switch (id) {
      case 0:
        baseUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        projection = internalProjection;
        break;
      case 1:
        baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        projection = externalProjection;
        break;
      default:
        return null;
    }

    // builds the query to filter music files by file name containing anything
    // contained in the supported file types
    List<String> params = new ArrayList<String>();
    String where;
    if (showAll) {
      // show all files
      where = "(_DATA LIKE ?)";
      params.add("%");
    } else {
      // show only files containing one of the supported file types
      String[] exts = AudioFiles.getSupportedExtensions();
      where = "(";
      // Each extension adds one LIKE clause and one argument. With extensions mp3 and wav the
      // result is "(((_DATA LIKE ?) OR (_DATA LIKE ?))) AND (_DATA NOT LIKE ?)" with arguments
      // "%.mp3", "%.wav", "%espeak-data/scratch%".
      for (String ext : exts) {
        // matches all files ending with ".ext"
        params.add("%." + ext);
        // Only the opening "(" exists before the first clause, so the first clause gets no OR.
        if (where.length() > 1) {
          where += " OR ";
        }
        where = where + "(_DATA LIKE ?)";
      }
      where += ")";
      // disregard files mentioning espeak-data/scratch
      where = "(" + where + ") AND (_DATA NOT LIKE ?)";
      params.add("%espeak-data/scratch%");
    }

    String filterString = null;
    if (args != null) {
      filterString = args.getString("filter");
    }
    // A query such as "rock" adds the pattern "%rock%" three times, once each for title, artist
    // and album. The user text goes in as bound arguments, in the same order as the placeholders.
    if (filterString != null && filterString.length() > 0) {
      String pattern = "%" + filterString + "%";

      where = "(" + where + " AND ((TITLE LIKE ?) OR (ARTIST LIKE ?) OR (ALBUM LIKE ?)))";
      params.add(pattern);
      params.add(pattern);
      params.add(pattern);
    }
    String[] whereArgs = params.toArray(new String[params.size()]);
    // Rows are sorted by the MediaStore title_key column.
    return new CursorLoader(this, baseUri, projection, where, whereArgs, "title_key");
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.select_options, menu);

    // Initialize the search menu item
    MenuItem search = menu.findItem(R.id.action_search_filter);
    searchView = (SearchView) search.getActionView();
    // The search listeners are attached only when the menu item supplies a SearchView; each change
    // or submit reloads both loaders.
    if (null != searchView) {
      searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String newText) {
          reloadLoaders();
          return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
          reloadLoaders();
          return true;
        }
      });

    }
    return true;
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    adapter.swapCursor(null);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {
      case R.id.show:
        showAll = true;
        reloadLoaders();
        return true;
      default:
        break;

    }
    return false;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // The record item is always hidden, and show stays visible but is disabled once everything is
    // already shown.
    super.onPrepareOptionsMenu(menu);

    menu.findItem(R.id.action_record).setVisible(false);

    menu.findItem(R.id.show).setVisible(true);
    menu.findItem(R.id.show).setEnabled(!showAll);
    return true;
  }

}
