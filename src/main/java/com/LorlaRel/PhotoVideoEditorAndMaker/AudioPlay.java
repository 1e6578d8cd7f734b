/*
 * Lists the .mp3 files in a VideoEditorSlide_Show_Music folder under the app's audio media
 * directory, and lets the user play, open or delete each one. onCreate attaches a banner, resolves
 * basePath, creates the folder if it is absent and fills audioNames with bare file names. The
 * adapter holds that same list object, so a removal in showDeleteDialog shows up once
 * notifyDataSetChanged runs. Each row's buttons find their list position from the row view, then
 * rebuild the full path as basePath, the folder name and the file name.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.LorlaRel.PhotoVideoEditorAndMaker.ads.AdManager;
import com.LorlaRel.PhotoVideoEditorAndMaker.ads.InterstitialAdManager;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class AudioPlay extends Activity {

  /**
   * position is the list position captured when the dialog opens. OK deletes that file and its name only
   * if the file exists, otherwise it shows a short snackbar.
   */
  public void showDeleteDialog(Context context, String message, final int position) {
    @SuppressLint("NewApi") final AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {

        try {
          // The list holds only the bare name, so the full path is rebuilt the same way the row
          // listeners rebuild it.
          String path = AudioPlay.this.audioNames.get(position);
          path = AudioPlay.this.basePath+"/VideoEditorSlide_Show_Music/"+path;
          File file = new File(path);
          if(file.exists()){
            file.delete();
            // Removing by index shifts every later name up by one, and the refresh below redraws
            // the rows to match.
            AudioPlay.this.audioNames.remove(position);
          }
          else {
           Snackbar.make(AudioPlay.this.parentLayout, "not exist", Snackbar.LENGTH_SHORT).show();
          }
        }
        catch (Exception e) {
        }


        // The refresh runs after every outcome: a deletion, a missing file or a caught exception.
        adapter.notifyDataSetChanged();
        listView.invalidateViews();
      }

    });
    dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }

    });
    dialog.setMessage(message);
    dialog.show();
  }

  File[] musicFiles;
  File musicDir;
  Context context;
  String selectedPath;
  LinearLayout parentLayout;
  String basePath;
  /**
   * Bare file names such as "song.mp3", in folder listing order; the adapter is given this exact
   * instance.
   */
  ArrayList<String> audioNames = new ArrayList<String>();
  ImageView backButton;
  ListView listView;
  AudioAdapter adapter;
  public String getFileName(final File file) {
    return file.getName();
  }

  @BindView(R.id.adContainerView)
  RelativeLayout adContainerView;
  AdView adView;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.folder_actibity);

    ButterKnife.bind(this);

    // The banner is built in code with its unit id taken from a string resource, and it is added
    // to the container before it is loaded.
    adView = new AdView(this);
    adView.setAdUnitId(getString(R.string.add_id));
    adContainerView.addView(adView);
    AdManager.getInstance().loadBanner(this, adView);
    InterstitialAdManager.getInstance(getApplicationContext());

    // The container is hidden right after the banner is attached, so the banner takes no space on
    // screen.
    adContainerView.setVisibility(View.GONE);


    backButton = findViewById(R.id.back);
    backButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        AudioPlay.this.finish();
      }
    });
    listView= findViewById(R.id.gridView1);
    basePath= StorageUtils.getMediaDirectory("audio",this);

    parentLayout= findViewById(R.id.parent);

    musicDir = new File(basePath+"/VideoEditorSlide_Show_Music");
    // File.mkdir creates only the last folder, so it succeeds only when basePath already exists.
    if(!musicDir.exists())
    {
      musicDir.mkdir();
    }
    musicFiles= musicDir.listFiles(
            new FilenameFilter()
            {
              @SuppressLint("DefaultLocale")
              public boolean accept(File dir, String name)
              {
                // The name is lowercased first, so "Song.MP3" already passes the first test.
                if((name.toLowerCase().endsWith(".mp3")||name.toLowerCase().endsWith(".MP3"))){return true;}
                return false;
              }
            }

    );


    try
    {
      // listFiles gives null when the folder cannot be listed; then length throws, the catch below
      // logs it and the list stays empty.
      if(musicFiles.length>0)
      {

        // Clearing first keeps the list an exact copy of this listing rather than adding to older
        // entries.
        if(audioNames.size()>0)
        {
          audioNames.clear();
        }

        for (File f : musicFiles) {
          audioNames.add(getFileName(f));
        }
      }
      else
      {
        Snackbar.make(parentLayout, "No Audio Store", Snackbar.LENGTH_SHORT).show();
      }
    }
    catch (Exception e) {

      e.printStackTrace();
    }

    adapter = new AudioAdapter(this, audioNames);
    listView.setAdapter(adapter);
    // Row taps do nothing; each action is bound to an icon inside the row.
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
                              long id) {
      }

    });
  }

  /**
   * Builds one row per name, showing a music icon and the name, with play, open and delete icons
   * that all share three listeners held by the adapter.
   */
  public class AudioAdapter extends BaseAdapter {
    ArrayList<String> names;
    BitmapFactory.Options o;

    public AudioAdapter(Context context, ArrayList<String> names) {
      // Writes the outer activity's context field, which getView later uses to get the layout
      // inflater.
      AudioPlay.this.context = context;
      this.names = names;
      o = new BitmapFactory.Options();
      o.inSampleSize = 5;
    }

    @Override
    public int getCount() {
      return names.size();
    }

    @Override
    public Object getItem(int position) {
      // Returns the position itself, boxed as an Integer, not the file name.
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }
    /**
     * Shared by every row: the position comes from the clicked icon's parent view, not from a
     * captured index.
     */
    View.OnClickListener playClickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        int position = AudioPlay.this.listView.getPositionForView((View) v.getParent());
        String name = AudioPlay.this.audioNames.get(position);
        name = AudioPlay.this.basePath + "/VideoEditorSlide_Show_Music/" + name;
        Uri uri;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        File audioFile = new File(name);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
          uri = Uri.fromFile(audioFile);
        } else {
          uri = FileProvider.getUriForFile(AudioPlay.this, AudioPlay.this.getApplicationContext().getPackageName() + ".myfileprovider", audioFile);
        }
        // grant the receiving app read access to the uri
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "audio/*");
        AudioPlay.this.startActivity(intent);
        AudioPlay.this.adapter.notifyDataSetChanged();
        AudioPlay.this.listView.invalidateViews();
      }
    };

     /**
      * Wired to the share icon; it opens the file in VideoPlayer with isVideo set to false.
      */
     View.OnClickListener openClickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        int position = AudioPlay.this.listView.getPositionForView((View) v.getParent());
        try {
          String name = AudioPlay.this.audioNames.get(position);
          name = AudioPlay.this.basePath + "/VideoEditorSlide_Show_Music/" + name;
          // If the lookup throws, selectedPath keeps its earlier value, which is null if nothing
          // was picked before.
          AudioPlay.this.selectedPath = name;
        } catch (Exception e) {
        }

        Intent intent = new Intent(AudioPlay.this, VideoPlayer.class);
        intent.putExtra("filenew", AudioPlay.this.selectedPath);
        intent.putExtra("isVideo", false);
        AudioPlay.this.startActivity(intent);
      }
    };

     View.OnClickListener deleteClickListener = new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        // The position is read now and passed to the dialog, which deletes that index only when OK
        // is pressed.
        int position = AudioPlay.this.listView.getPositionForView((View) view.getParent());
        String str1 = AudioPlay.this.getString(R.string.doYouWantToDelete);
        AudioPlay.this.showDeleteDialog(view.getContext(), str1, position);
      }
    };

    @Override
    @SuppressLint("ViewHolder")
    public View getView(int position, View convertView, ViewGroup parent) {
      LayoutInflater inflater = (LayoutInflater) context
              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // A new row is inflated on every call and convertView is never reused.
      View rowView = inflater.inflate(R.layout.inflate, parent, false);
      ImageView slide = rowView.findViewById(R.id.slide);
      TextView textView = rowView.findViewById(R.id.textslide);
      // The names hold no "/", so lastIndexOf gives -1 and the substring starts at 0; for "a.mp3"
      // the whole name is shown.
      textView.setText(names.get(position).substring(names.get(position).lastIndexOf("/") + 1));
      slide.setImageDrawable(getResources().getDrawable(R.mipmap.music));

      ImageView playIcon = rowView.findViewById(R.id.play);
      ImageView shareIcon = rowView.findViewById(R.id.share);
      ImageView deleteIcon= rowView.findViewById(R.id.delete);
      playIcon.setOnClickListener(playClickListener);
      // The share icon is bound to openClickListener, not to a sharing action.
      shareIcon.setOnClickListener(openClickListener);
      deleteIcon.setOnClickListener(deleteClickListener);
      return rowView;
    }

  }
}
