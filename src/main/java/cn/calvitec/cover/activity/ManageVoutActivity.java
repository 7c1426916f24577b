/*
 * Lists the output files of one editing feature in a selectable thumbnail grid and lets the user
 * delete, share or inspect them. onCreate turns the "from" extra into sourceType, which picks the
 * title, the note banner, the output folder and a parallel thumbnail cache folder, wires every
 * listener, and then starts LoadFilesTask. The task scans the folder on a worker thread, deletes
 * cache images whose output file is gone, builds or reuses a thumbnail per file, and fills
 * fileItems. onPostExecute then binds fileItems to the grid. The grid, the select-all, share and
 * delete buttons, and the long-press popup all read or write the same fileItems maps, keyed by
 * file path, checkbox state, size text and thumbnail. A broadcast with the finish action closes
 * the screen at any time.
 */
package cn.calvitec.cover.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.calvitec.cover.R;

import com.umeng.analytics.MobclickAgent;

import app.cover.popup.VideoInfoClickListener;
import app.cover.popup.RenameClickListener;
import app.cover.popup.VoutInfoPopup;
import app.cover.popup.ThumbnailViewBinder;
import app.cover.popup.ManageVoutCancelListener;
import app.cover.popup.DeleteConfirmClickListener;
import app.cover.popup.FileModifiedComparator;
import app.cover.popup.MenuPopup;
import app.cover.popup.PlayVideoClickListener;
import app.cover.popup.ShareVideoClickListener;
import app.media.util.AppUtils;
import app.media.cover.dialog.ConfirmDialog;


import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifInfoHandle;

public class ManageVoutActivity extends Activity {

	public ImageView mBackImageView;
	public ImageView mMoreImageView;

	public TextView mTitleTextView;

	public TextView mNoteTextView;
	public ImageView mXImageView;
	public RelativeLayout mNoteLayout;

	public GridView mGridView;

	public SimpleAdapter mGridAdapter;
	public Button mDeleteButton;
	public Button mShareButton;
	public Button mAllselectButton;
	public ProgressBar mProgressBar;
	/**
	 * Flipped only by the select-all button. Tapping single tiles leaves it alone, so the next
	 * press sets every item to the opposite of this flag, whatever the current ticks are.
	 */
	public boolean allSelectStatus = false;

	/**
	 * One map per listed file, in grid order, because the adapter is built directly over this
	 * list. Each map holds "gridview_file_url", "gridview_filesize", "gridview_thumb_nail" and a
	 * Boolean "gridview_checkbox". The listeners unbox the checkbox value without a null check.
	 */
	public List<Map<String, Object>> fileItems = new ArrayList<Map<String, Object>>();

	/**
	 * 0 to 6. Values 1 to 6 come from the calling screen, and 0 is the default set of folders. 5
	 * is the GIF mode, which switches labels, MIME type and thumbnail decoding.
	 */
	public int sourceType = 0;
	/**
	 * Only when this is true and the SDK is above Q do all paths use the app's own Movies folder
	 * instead of the external storage root.
	 */
	public boolean useMoviesDir = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregisterReceiver in onDestroy. Any broadcast with this action finishes the
		// activity.
		registerReceiver(finishReceiver, new IntentFilter("cn.calvitec.cover.finish.activity"));

		// With no extras, sourceType keeps its initial 0 and the default "vout" folders are used.
		// An unknown "from" value also falls back to 0.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String from = extras.getString("from");
			if ("PcAcclActivity".equals(from)) {
				sourceType = 1;
			} else if ("RotateActivity".equals(from)) {
				sourceType = 2;
			} else if ("EditorActivity".equals(from)) {
				sourceType = 3;
			} else if ("CropActivity".equals(from)) {
				sourceType = 4;
			} else if ("GifActivity".equals(from)) {
				sourceType = 5;
			} else if ("CoverActivity".equals(from)) {
				sourceType = 6;
			} else {
				sourceType = 0;
			}
		}

		// Android requires the custom title feature to be requested before setContentView and its
		// layout to be set after it. Otherwise requestWindowFeature throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_manage_vout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.manage_vout_activity_title_bar);
		mBackImageView = (ImageView) findViewById(R.id.manage_vout_activity_back_image_view);
		mMoreImageView = (ImageView) findViewById(R.id.manage_vout_activity_more_image_view);
		mNoteTextView = (TextView) findViewById(R.id.manage_vout_activity_note_text_view_id);
		mXImageView = (ImageView) findViewById(R.id.manage_vout_activity_note_x_img_id);
		mTitleTextView = (TextView) findViewById(R.id.manage_vout_activity_trascode_text_view);
		mNoteLayout = (RelativeLayout) findViewById(R.id.manage_vout_activity_note_id);
		mGridView = (GridView) findViewById(R.id.manage_vout_activity_gridview_id);
		mDeleteButton = (Button) findViewById(R.id.manage_vout_activity_delete_btn_id);
		mShareButton = (Button) findViewById(R.id.manage_vout_activity_share_btn_id);
		mAllselectButton = (Button) findViewById(R.id.manage_vout_activity_allselect_btn_id2);

		// Every sourceType except 0 hides the note banner. Only 2, 5 and 6 also replace the title
		// text.
		if (1 == sourceType) {
			mNoteLayout.setVisibility(View.GONE);
		} else if (2 == sourceType) {
			mTitleTextView.setText(R.string.rotate_activity_manage_vout_btn_text);
			mNoteLayout.setVisibility(View.GONE);
		} else if (3 == sourceType || 4 == sourceType) {
			mNoteLayout.setVisibility(View.GONE);
		} else if (5 == sourceType) {
				mTitleTextView.setText(R.string.gif_activity_result_my_gifs_btn_text);
			mNoteLayout.setVisibility(View.GONE);
		} else if (6 == sourceType) {
			mTitleTextView.setText(R.string.gif_activity_result_my_covers_btn_text);
			mNoteLayout.setVisibility(View.GONE);
		}
		// Checked after the per-mode rules, so a banner dismissed once with the X button stays
		// hidden in mode 0 as well.
		SharedPreferences sp = this.getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE);
		boolean needDispNote = sp.getBoolean("needDispNote", true);
		if (needDispNote == false) {
			mNoteLayout.setVisibility(View.GONE);
		}
		mBackImageView.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Log.v("ManageVoutActivity", "mBackImageView onClick");
						finish();
					}

				});
		mMoreImageView.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Log.v("ManageVoutActivity", "mMoreImageView onClick");
						MenuPopup popup = new MenuPopup(ManageVoutActivity.this, mMoreImageView);
						popup.show();
					}

				});
		// Dismissing the banner stores needDispNote=false. commit writes synchronously, so the
		// choice holds even if the activity closes right away.
		mXImageView.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Log.v("ManageVoutActivity", "mXImageView onClick");
						mNoteLayout.setVisibility(View.GONE);
						SharedPreferences sp = ManageVoutActivity.this.getSharedPreferences("CalviTecPreference",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("needDispNote", false);
						editor.commit();
					}

				});
		// Tapping a tile flips its checkbox value in place. The adapter must be told the data
		// changed, or the checkbox would not redraw. Entries without a path are ignored.
		mGridView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

						Map<String, Object> item = fileItems.get(position);
						if (item.get("gridview_file_url") != null) {
							item.put("gridview_checkbox",
									!((Boolean)item.get("gridview_checkbox")).booleanValue());
							fileItems.set(position, item);
							mGridAdapter.notifyDataSetChanged();
						}
					}
				});

		// Returning true consumes the long press, so the item click that would toggle the checkbox
		// does not also fire.
		mGridView.setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						Log.v("ManageVoutActivity", "setOnItemLongClickListener");
						Map<String, Object> item = fileItems.get(position);
						if (item.get("gridview_file_url") == null) {
							return true;
						}
						final String path = (String)item.get("gridview_file_url");
						VoutInfoPopup popup = new VoutInfoPopup(ManageVoutActivity.this, view, path, sourceType);
						View contentView = LayoutInflater.from(popup.context)
								.inflate(R.layout.batch_popup_window_layout, null);
						popup.popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT, true);
						popup.popupWindow.setContentView(contentView);
						popup.popupWindow.setClippingEnabled(false);
						popup.popupWindow.setTouchable(true);
						popup.popupWindow.setOutsideTouchable(true);
						popup.popupWindow.setBackgroundDrawable(new BitmapDrawable());
						TextView playTextView = (TextView) contentView
								.findViewById(R.id.batch_popup_window_play_text_view_id);
						TextView shareTextView = (TextView) contentView
								.findViewById(R.id.batch_popup_window_share_text_view_id);
						TextView infoTextView = (TextView) contentView
								.findViewById(R.id.batch_popup_window_info_text_view_id);
						TextView manageVoutTextView = (TextView) contentView
								.findViewById(R.id.batch_popup_window_managevout_text_view_id);
						TextView renameTextView = (TextView) contentView
								.findViewById(R.id.batch_popup_window_rename_text_view_id);
						renameTextView.setVisibility(View.VISIBLE);
						// When the popup's mode is 5, the play entry is hidden and the share and
						// info entries get the GIF labels. Rename is shown in every mode.
						if (5 == popup.mode) {
							playTextView.setText(R.string.gif_activity_result_gif_play_btn_text);
							playTextView.setVisibility(View.GONE);
							shareTextView.setText(R.string.gif_activity_result_share_gif_btn_text);
							infoTextView.setText(R.string.gif_activity_result_gif_info_btn_text);
						}
						playTextView.setOnClickListener(new PlayVideoClickListener(popup));
						shareTextView.setOnClickListener(new ShareVideoClickListener(popup));
						infoTextView.setOnClickListener(new VideoInfoClickListener(popup));
						renameTextView.setOnClickListener(new RenameClickListener(popup));

						// Place the popup below the pressed item, kept on screen
						int minY = AppUtils.dp2px(60.0F);
						// The popup is first placed minY pixels below the tile's top. y falls
						// under minY only when getY is negative, meaning the tile is scrolled
						// partly off the top. If its 200dp height would pass the screen bottom, it
						// is moved up by the overflow. For example, with minY 180 px, anchor y
						// 1900, 200dp = 600 px and screen height 2000: y = 2080, bottom = 2680, so
						// y becomes 2080 - 680 = 1400.
						int y = (int) popup.anchorView.getY() + minY;
						Log.v("VoutPopWindow", "y is " + y);
						if (y < minY) {
							y = minY;
						}
						int screenHeight = popup.context.getResources().getDisplayMetrics().heightPixels;
						int bottom = AppUtils.dp2px(200.0F) + y;
						if (bottom > screenHeight) {
							y -= bottom - screenHeight;
						}
						Log.v("VoutPopWindow", "x is " + popup.anchorView.getX());
						popup.popupWindow.showAtLocation(popup.anchorView, Gravity.TOP | Gravity.LEFT,
								(int) popup.anchorView.getX(), y);
						return true;
					}
				});

		mDeleteButton.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Log.v("ManageVoutActivity", "mDeleteButton onClick");
						// With an empty list, the button does nothing and shows no toast.
						if (fileItems.size() <= 0) {
							Log.v("ManageVoutActivity", "deleteAction : have no vout vid.");
							return;
						}

						// Deletion itself is left to DeleteConfirmClickListener.
						boolean anyChecked = false;
						// The loop only needs to know whether at least one item is ticked, so it
						// stops at the first hit.
						Iterator<Map<String, Object>> iter = fileItems.iterator();
						while (iter.hasNext()) {
							Map<String, Object> item = iter.next();
							if (item != null) {
								boolean checked = ((Boolean)item.get("gridview_checkbox")).booleanValue();
								if (checked == true) {
									anyChecked = true;
									break;
								}
							}

						}
						if (anyChecked == true) {
							// The confirm dialog only opens when something is ticked. Otherwise a
							// toast explains that nothing was selected.
							final ConfirmDialog dialog = new ConfirmDialog(ManageVoutActivity.this);
							dialog.show();
							final TextView title = (TextView) dialog
									.findViewById(R.id.custom_dialog_title_text_view_id);
							final TextView msg = (TextView) dialog
									.findViewById(R.id.custom_dialog_message_text_view_id);
							final Button cancelButton = (Button) dialog
									.findViewById(R.id.custom_dialog_cancel_button_id);
							final Button confirmButton = (Button) dialog
									.findViewById(R.id.custom_dialog_confirm_button_id);

							title.setText(getString(R.string.activity_dialog_alert_title));
							msg.setText(getString(R.string.manage_vout_activity_dialog_delete_vid));
							cancelButton.setText(getString(R.string.activity_dialog_cancel));
							confirmButton.setText(getString(R.string.activity_dialog_confirm));

							cancelButton.setOnClickListener(
									new ManageVoutCancelListener(ManageVoutActivity.this, dialog));
							confirmButton.setOnClickListener(
									new DeleteConfirmClickListener(ManageVoutActivity.this, dialog));
						} else {
							Log.v("ManageVoutActivity", "deleteAction : not select to delete.");
							Toast.makeText(getApplicationContext(), R.string.manage_vout_activity_noselect_toast_text,
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		mShareButton.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Log.v("ManageVoutActivity", "mShareButton onClick");
						if (fileItems.size() <= 0) {
							Log.v("ManageVoutActivity", "mShareButton : have no vout vid.");
							return;
						}
						// Each ticked file becomes a content URI built by AppUtils.getContentUri,
						// in grid order.
						ArrayList<Uri> shareList = new ArrayList<Uri>();
						Iterator<Map<String, Object>> iter = fileItems.iterator();
						while (iter.hasNext()) {
							Map<String, Object> item = iter.next();
							if (item != null) {
								boolean checked = ((Boolean)item.get("gridview_checkbox")).booleanValue();
								if (checked == true) {
									File file = new File((String)item.get("gridview_file_url"));
									shareList.add(AppUtils.getContentUri(ManageVoutActivity.this, file));
								}
							}
						}
						if (shareList.size() > 0) {
							Intent intent;
							CharSequence chooserTitle;
							if (shareList.size() == 1) {
								intent = new Intent();
								intent.setAction(Intent.ACTION_SEND);
								intent.putExtra(Intent.EXTRA_STREAM, shareList.get(0));
								if (5 != sourceType) {
									intent.setType("video/*");
									chooserTitle = getResources()
											.getText(R.string.transcode_activity_result_share_btn_text);
								} else {
									intent.setType("image/*");
									chooserTitle = getResources().getText(R.string.gif_activity_result_share_btn_text);
								}
							} else {
								intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
								intent.setType("*/*");
								intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareList);
								if (5 != sourceType) {
									chooserTitle = getResources()
											.getText(R.string.transcode_activity_result_share_btn_text);
								} else {
									chooserTitle = getResources().getText(R.string.gif_activity_result_share_btn_text);
								}
							}
							// createChooser makes the system show the app picker every time
							// instead of going straight to a default app.
							startActivity(Intent.createChooser(intent, chooserTitle));
						} else {
							// Reached when items exist but none is ticked.
							Toast.makeText(ManageVoutActivity.this.getApplicationContext(),
									R.string.manage_vout_activity_noselect_share_toast_text, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});

		// Only entries with a path are changed, and each is set to the new flag value, not
		// flipped.
		mAllselectButton.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Log.v("ManageVoutActivity",
								"mAllselectButton onClick, allSelectStatus is" + allSelectStatus);
						allSelectStatus = !allSelectStatus;
						for (int i = 0; i < fileItems.size(); i++) {
							Map<String, Object> item = fileItems.get(i);
							if (item.get("gridview_file_url") != null) {
								if (allSelectStatus) {
									item.put("gridview_checkbox", true);
									fileItems.set(i, item);
								} else {
									item.put("gridview_checkbox", false);
									fileItems.set(i, item);
								}
							}
						}
						mGridAdapter.notifyDataSetChanged();
					}
				});

		// Loading starts after all listeners are in place. The grid has no adapter, and
		// mGridAdapter stays null, until onPostExecute runs.
		new LoadFilesTask().execute();
	}

	/**
	 * Walks the tree depth first and adds every non-directory entry to fileList, then returns that
	 * same list. A missing path or a plain file adds nothing, and an unreadable folder (listFiles
	 * returns null) is skipped. The order comes from listFiles and is not defined, which is why
	 * callers sort the result.
	 */
	public static List<File> collectFiles(String dir, List<File> fileList) {
		File file = new File(dir);
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.isDirectory()) {
						collectFiles(f.getAbsolutePath(), fileList);
					} else {
						fileList.add(f);
					}
				}
			}
		}
		return fileList;
	}


	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
	 * The Boolean result is always true.
	 */
	public class LoadFilesTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		public void onPreExecute() {
			Log.d("ManageVoutActivity", "onPreExecute()");
			// The progress bar is looked up on the first run and reused afterwards.
			if (mProgressBar == null) {
				mProgressBar = (ProgressBar) findViewById(R.id.manage_vout_activity_gridview_progressbar_id);
			}
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public Boolean doInBackground(Void... params) {

			File externalStorageDirectory;
			// Build.VERSION_CODES.Q is API 29, so the app's Movies folder is only considered on
			// API 30 and above.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && useMoviesDir) {
				externalStorageDirectory = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
			} else {
				externalStorageDirectory = Environment.getExternalStorageDirectory();
			}

			File path;
			// Each sourceType has its own output folder. For example, 3 maps to
			// "cn.calvitec/cutout/" and 0 to "cn.calvitec/vout/".
			if (1 == sourceType) {
				path = new File(externalStorageDirectory, "cn.calvitec/recv/");
			} else if (2 == sourceType) {
				path = new File(externalStorageDirectory, "cn.calvitec/rotatevout/");
			} else if (3 == sourceType) {
				path = new File(externalStorageDirectory, "cn.calvitec/cutout/");
			} else if (4 == sourceType) {
				path = new File(externalStorageDirectory, "cn.calvitec/cropvout/");
			} else if (5 == sourceType) {
				path = new File(externalStorageDirectory, "cn.calvitec/gifout/");
			} else if (6 == sourceType) {
				path = new File(externalStorageDirectory, "cn.calvitec/covervout/");
			} else {
				path = new File(externalStorageDirectory, "cn.calvitec/vout/");
			}

			List<File> files = new ArrayList<File>();
			collectFiles(path.getPath(), files);
			if (files.size() > 0) {
				// The grid order is the order that FileModifiedComparator gives.
				Collections.sort(files, new FileModifiedComparator());
			}
			// Holds the thumbnail names to keep. Each is the output file's base name plus
			// ".cache", so "clip_01.mp4" keeps "clip_01.cache". Two outputs that differ only in
			// extension share one name.
			ArrayList<String> needKeepCache = new ArrayList<String>();
			needKeepCache.clear();

			for (File file : files) {
				if (file == null || (!file.exists()) || file.getPath() == null) {
					continue;
				}

				String baseNameFromPath = AppUtils.getFileNameWithoutExtension(file.getPath());
				if (baseNameFromPath == null) {
					continue;
				}

				String cacheFileName = baseNameFromPath + ".cache";
				needKeepCache.add(cacheFileName);
			}


			List<String> cacheFileList = new ArrayList<String>();
			File cacheStorageRoot;
			// The cache folder uses the same root rule and per-mode suffix as the output folder,
			// for example "cutout" pairs with "cutcache".
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && useMoviesDir) {
				cacheStorageRoot = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
			} else {
				cacheStorageRoot = Environment.getExternalStorageDirectory();
			}

			File cache;
			if (1 == sourceType) {
				cache = new File(cacheStorageRoot, "cn.calvitec/recvcache");
			} else if (2 == sourceType) {
				cache = new File(cacheStorageRoot, "cn.calvitec/rotatecache");
			} else if (3 == sourceType) {
				cache = new File(cacheStorageRoot, "cn.calvitec/cutcache");
			} else if (4 == sourceType) {
				cache = new File(cacheStorageRoot, "cn.calvitec/cropcache");
			} else if (5 == sourceType) {
				cache = new File(cacheStorageRoot, "cn.calvitec/gifcache");
			} else if (6 == sourceType) {
				cache = new File(cacheStorageRoot, "cn.calvitec/covercache");
			} else {
				cache = new File(cacheStorageRoot, "cn.calvitec/cache");
			}

			List<File> cacheFiles = new ArrayList<File>();
			collectFiles(cache.getPath(), cacheFiles);
			if (cacheFiles.size() > 0) {
				Collections.sort(cacheFiles, new FileModifiedComparator());
			}
			// Drop thumbnails whose output file no longer exists
			if (cacheFiles.size() > 0) {
				// Every cache name is recorded in cacheFileList before the keep check, so a
				// thumbnail deleted here is still listed. The later lookup then finds no file on
				// disk, leaves bitmap null and makes the thumbnail again.
				for (File file : cacheFiles) {
					// Only bare names are compared, so a cache file in a subfolder is matched by
					// its name alone.
					cacheFileList.add(file.getName());
					if (file.getPath() != null) {
						if (!needKeepCache.contains(file.getName())) {
							AppUtils.deleteFile(file.getPath());
							AppUtils.removeFromMediaStore(ManageVoutActivity.this, file.getPath());
						}
					}
				}
			}

			// The list is emptied and rebuilt on each load. Files without a thumbnail are left
			// out.
			fileItems.clear();
			for (File file : files) {
				Bitmap bitmap = null;

				String baseNameFromPath = AppUtils.getFileNameWithoutExtension(file.getPath());
				String cacheFileName = baseNameFromPath + ".cache";

				if (cacheFileList.contains(cacheFileName)) {

					try {
						File cacheFile;
						File storageRoot;
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && useMoviesDir) {
							storageRoot = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
						} else {
							storageRoot = Environment.getExternalStorageDirectory();
						}

						// Rebuilds the full path of the cached thumbnail with the same per-mode
						// mapping as the cache folder above.
						if (1 == sourceType) {
							cacheFile = new File(storageRoot, "cn.calvitec/recvcache/" + cacheFileName);
						} else if (2 == sourceType) {
							cacheFile = new File(storageRoot, "cn.calvitec/rotatecache/" + cacheFileName);
						} else if (3 == sourceType) {
							cacheFile = new File(storageRoot, "cn.calvitec/cutcache/" + cacheFileName);
						} else if (4 == sourceType) {
							cacheFile = new File(storageRoot, "cn.calvitec/cropcache/" + cacheFileName);
						} else if (5 == sourceType) {
							cacheFile = new File(storageRoot, "cn.calvitec/gifcache/" + cacheFileName);
						} else if (6 == sourceType) {
							cacheFile = new File(storageRoot, "cn.calvitec/covercache/" + cacheFileName);
						} else {
							cacheFile = new File(storageRoot, "cn.calvitec/cache/" + cacheFileName);
						}

						if (cacheFile.exists()) {
							// decodeFile returns null for a file it cannot decode, and a null
							// bitmap makes the thumbnail again below.
							bitmap = BitmapFactory.decodeFile(cacheFile.getPath());
						}
					} catch (Exception e) {
					}

				}
				// Without a usable cache, the thumbnail is made from the file itself. In GIF mode
				// it is frame 0. Otherwise an embedded picture is preferred over a frame picked by
				// the retriever. IllegalArgumentException is caught before its parent
				// RuntimeException, and both leave bitmap null.
				if (bitmap == null) {
					if (5 == sourceType) {
						try {
							bitmap =
									new GifDrawable(new GifInfoHandle(file.getPath()), null, null, true)
											.seekToFrameAndGet(0);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						MediaMetadataRetriever mmr = new MediaMetadataRetriever();
						try {
							mmr.setDataSource(file.getPath());
							byte[] picByte = mmr.getEmbeddedPicture();
							if (picByte != null) {

								bitmap = BitmapFactory.decodeByteArray(picByte, 0,
										picByte.length);
							} else {
								bitmap = mmr.getFrameAtTime();
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (RuntimeException e) {
							e.printStackTrace();
						} finally {
							try {
								// Runs in finally so the retriever's native resources are freed
								// even when decoding fails. The multi-catch covers the IOException
								// that release declares on newer SDKs.
								mmr.release();
							} catch (RuntimeException | IOException ex) {
								ex.printStackTrace();
							}
						}
					}

					if (bitmap != null) {
						// The grid shows small tiles, so a larger frame is kept 320 pixels wide.
						if (bitmap.getWidth() > 320) {
							// Multiplying before dividing keeps the aspect ratio in integer math.
							// For example, 1920x1080 becomes 320 x (1080*320/1920) = 320x180.
							bitmap = Bitmap.createScaledBitmap(bitmap, 320, bitmap.getHeight() * 320 / bitmap.getWidth(), true);
						}
						File cacheDir;
						File storageRoot;
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && useMoviesDir) {
							storageRoot = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
						} else {
							storageRoot = Environment.getExternalStorageDirectory();
						}


						if (1 == sourceType) {
							cacheDir = new File(storageRoot, "cn.calvitec/recvcache");
						} else if (2 == sourceType) {
							cacheDir = new File(storageRoot, "cn.calvitec/rotatecache");
						} else if (3 == sourceType) {
							cacheDir = new File(storageRoot, "cn.calvitec/cutcache");
						} else if (4 == sourceType) {
							cacheDir = new File(storageRoot, "cn.calvitec/cropcache");
						} else if (5 == sourceType) {
							cacheDir = new File(storageRoot, "cn.calvitec/gifcache");
						} else if (6 == sourceType) {
							cacheDir = new File(storageRoot, "cn.calvitec/covercache");
						} else {
							cacheDir = new File(storageRoot, "cn.calvitec/cache");
						}

						// mkdir creates only the last path level. If the parent "cn.calvitec"
						// folder is missing, the write below fails and the failure is logged and
						// ignored.
						if (!cacheDir.exists()) {
							cacheDir.mkdir();
						}

						// The thumbnail is saved as a quality-100 JPEG under the ".cache" name.
						// The next load finds it through cacheFileList and reads it with
						// decodeFile whatever the extension.
						File cacheFile = new File(cacheDir, cacheFileName);
						try {
							FileOutputStream fos = new FileOutputStream(cacheFile);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							fos.flush();
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// Only files with a thumbnail get a grid entry, so fileItems can be shorter than
				// files.
				if (bitmap != null) {

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("gridview_file_url", file.getPath());
					long fileSize;
					// The size comes from the file channel. A vanished file gives 0, and any
					// exception leaves an empty size text.
					try {
						FileInputStream fis = null;
						if (file.exists()) {
							fis = new FileInputStream(file);
							FileChannel fc = fis.getChannel();
							fileSize = fc.size();
							fis.close();
						} else {
							Log.e("FileUtil", "文件不存在!");
							fileSize = 0;
						}
						map.put("gridview_filesize", AppUtils.formatFileSize(fileSize));
					} catch (Exception e) {
						map.put("gridview_filesize", "");
					}
					map.put("gridview_thumb_nail", bitmap);
					// Every item starts unticked, which gives the listeners the Boolean they
					// unbox.
					map.put("gridview_checkbox", false);
					fileItems.add(map);
				}
			}

			return true;
		}

		@Override
		public void onPostExecute(Boolean result) {
			// Each load builds a new adapter over the same fileItems list, mapping thumbnail,
			// checkbox and size keys to the item's image, checkbox and text views.
			hideProgressBar(ManageVoutActivity.this);
			mGridAdapter = new SimpleAdapter(
					ManageVoutActivity.this,
					fileItems,
					R.layout.activity_manage_vout_griditem,
					new String[]{"gridview_thumb_nail", "gridview_checkbox", "gridview_filesize"},
					new int[]{R.id.manage_vout_activity_gridview_item_img_id,
							R.id.manage_vout_activity_gridview_item_checkbox_id,
							R.id.manage_vout_activity_gridview_item_filesize_id});
			// SimpleAdapter's default binding cannot put a Bitmap into an ImageView, so the binder
			// gets the first chance to bind each value.
			mGridAdapter.setViewBinder(new ThumbnailViewBinder(ManageVoutActivity.this));

			mGridView.setAdapter(mGridAdapter);

		}

	}

	/**
	 * Static and given the activity explicitly. The null check covers a call made before
	 * onPreExecute has found the bar.
	 */
	public static void hideProgressBar(ManageVoutActivity activity) {
		try {
			if (activity.mProgressBar != null) {
				activity.mProgressBar.setVisibility(View.INVISIBLE);
			}
		} catch (IllegalArgumentException e) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(finishReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Umeng session tracking needs onPause and onResume reported as a pair, one in each
		// lifecycle callback.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * As a field initializer, this is set when the activity object is built, so it is already
	 * non-null when onCreate registers it.
	 */
	public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("ManageVoutActivity", "onReceive: " + intent);
			finish();
		}
	};
}
