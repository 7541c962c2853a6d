/*
 * Shows the pages of the document held by a PDFViewCtrl as a dialog of thumbnails, where tapping a
 * page jumps to it and an edit mode lets the user drag pages to reorder them or select pages and
 * delete them. mDataSourceList holds one map per grid item, and drag and delete handlers change
 * that list, the PDF document under docLock and the user bookmarks through
 * UserBookmarkDialogFragment. The fragment must come from newInstance so that mPDFViewCtrl is set
 * before onCreateView reads it, and onCreate builds mSelectedList before the click handlers use
 * it. On dismiss the page chosen in the adapter is pushed back to the view control, and the
 * hosting activity is told through ThumbnailsViewFragmentListener.
 */
package soldebex.PDF.Controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmelix.FPReflect;
import nl.telvevel.ibabsandroid.me.R;
import com.dravanix.ResourceIds;
import com.dravanix.ViewIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import soldebex.Common.PDFNetException;
import soldebex.PDF.Page;
import soldebex.PDF.PageIterator;
import soldebex.PDF.PDFViewCtrl;
import soldebex.PDF.Utils.Utils;

public class ThumbnailsViewFragment extends DialogFragment
{
	/**
	 * Tag passed to Utils.debugLogD when a page move fails.
	 */
	static final String TAG = FPReflect.getName(ThumbnailsViewFragment.class);

	ThumbnailsViewAdapter	mThumbnailsAdapter;
	PDFViewCtrl mPDFViewCtrl;
	ThumbnailsView mThumbnailsView;
	Button mButtonDelete;
	TextView mTextViewSelected;
	/**
	 * Keys are zero-based grid positions of checked items, and values are the adapter items;
	 * deletion turns each key into a page number by adding one.
	 */
	HashMap<Integer, Object> mSelectedList;
	/**
	 * One map per page in grid order; "item_text" holds the one-based page number as a string, so
	 * labels always read 1..N by position.
	 */
	List<HashMap<String, Object>> mDataSourceList = new ArrayList<HashMap<String, Object>>();
	/**
	 * True between the Edit and Done buttons; it makes item clicks toggle selection instead of
	 * jumping to a page.
	 */
	boolean mEditing = false;

	// relative layout wraps the main and secondary toolbars
	private RelativeLayout mMainToolbarLayout;
	private RelativeLayout mSecondaryToolbarLayout;

	// toolbar buttons
	private Button mButtonClose;
	private Button mButtonDone;
	private Button mButtonEdit;
	
	private ThumbnailsViewFragmentListener mListener;
	
	/**
	 * The grid's own selector, kept so edit mode can restore it while normal mode shows a
	 * transparent one.
	 */
	private Drawable mSelector;
	
	/**
	 * The only place mPDFViewCtrl is assigned; a null control is refused at once rather than
	 * failing later in onCreateView.
	 */
	public static ThumbnailsViewFragment newInstance(PDFViewCtrl pdfViewCtrl)
	{
		if (pdfViewCtrl == null)
		{
			throw new NullPointerException("PDFViewCtrl cannot be null");
		}
		
		ThumbnailsViewFragment tvf = new ThumbnailsViewFragment();
		tvf.mPDFViewCtrl = pdfViewCtrl;
		return tvf;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View result = inflater.inflate(R.layout.controls_fragment_thumbnails_view, null);
		
		// setup toolbar
		mMainToolbarLayout = (RelativeLayout) result.findViewById(ViewIds.controls_thumbnails_view_main_toolbar);
		mSecondaryToolbarLayout = (RelativeLayout) result.findViewById(ViewIds.controls_thumbnails_view_secondary_toolbar);
	
		// set close button action.
		mButtonClose = (Button) result.findViewById(ViewIds.controls_thumbnails_view_button_close);
		mButtonClose.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// dismiss dialog fragment.
				getDialog().dismiss();
			}
		});

		mButtonDelete = (Button) result.findViewById(ViewIds.controls_thumbnails_view_delete_button);
		mButtonDelete.setEnabled(false);
		mButtonDelete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Deleting in descending page order keeps the remaining keys valid: with keys
				// {1,4}, page 5 goes first, whereas removing page 2 first would turn old page 5
				// into page 4.
				if (mSelectedList.size() > 0)
				{
					// delete selected items when delete button is pressed
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(ResourceIds.controls_thumbnails_view_confirm_delete_hint)
						.setMessage(ResourceIds.controls_thumbnails_view_confirm_delete_msg)
						.setPositiveButton(ResourceIds.controls_misc_delete, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// sort selected pages in descending order
								List<Integer> keys = new ArrayList<Integer>(mSelectedList.keySet());
								Collections.sort(keys, Collections.reverseOrder());
									
								for (int key : keys)
								{
									try
									{
										// The adapter is told about each removed page (one-based)
										// before the document changes.
										mThumbnailsAdapter.updatePageNumberOnDelete(key + 1);

										// delete page from pdf document
										Page page = mPDFViewCtrl.getDoc().getPage(key + 1);
										// The document is write-locked around each removal and
										// released in the finally block; an exception on one page
										// is swallowed and the loop goes on to the next key.
										mPDFViewCtrl.docLock(true);
										PageIterator itr = mPDFViewCtrl.getDoc().getPageIterator(key + 1);
										mPDFViewCtrl.getDoc().pageRemove(itr);
										
										// remove user bookmarks
										removeUserBookmarks(page.getSDFObj().getObjNum(), key + 1, mPDFViewCtrl.getDoc().getPageCount());
									}
									catch (PDFNetException e)
									{
									}
									catch(Exception ex)
									{
									}
									finally
									{
										mPDFViewCtrl.docUnlock();
									}
								}

								// update grid view
								mThumbnailsAdapter.updateDataSet();
								// Once all pages are gone the grid is rebuilt and the selection,
								// count label and delete button reset.
								clearGridViewSelection();
							}
						})
						.setNegativeButton(ResourceIds.controls_misc_cancel, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// clear selection on cancel
								clearGridViewSelection();
							}
						});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		});
		
		mButtonDone = (Button) result.findViewById(ViewIds.controls_thumbnails_view_button_done);
		mButtonDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				setEditState(false);
			}
		});
		
		mButtonEdit = (Button) result.findViewById(ViewIds.controls_thumbnails_view_button_edit);
		// Edit mode relies on multiple-choice grid selection, which is set only on Honeycomb and
		// later, so the Edit button is hidden on older versions.
		if (!Utils.hasHoneycomb())
		{
			mButtonEdit.setVisibility(View.GONE);
		}
		
		mButtonEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				setEditState(true);
			}
		});
		
		mTextViewSelected = (TextView) result.findViewById(ViewIds.controls_thumbnails_view_text_selected);
	
		// setup grid view
		mThumbnailsView = (ThumbnailsView) result.findViewById(ViewIds.thumbnails_view);
		mThumbnailsView.setDraggable(false);
		
		if (Utils.hasHoneycomb())
		{
			mThumbnailsView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
		}
		
		// get the selector
		mSelector = mThumbnailsView.getSelector();
		// The fragment starts out of edit mode, so the grid shows no selection highlight.
		setGridViewSelector(new ColorDrawable(Color.TRANSPARENT));

		// Each HashMap contains the values for one item of the grid view.
		for (int i = 1; i <= mPDFViewCtrl.getPageCount(); i++)
		{
			HashMap<String, Object> itemHashMap = new HashMap<String, Object>();
			itemHashMap.put("item_text", Integer.toString(i)); //$NON-NLS-1$
			itemHashMap.put("item_image", null); //$NON-NLS-1$
			itemHashMap.put("view_holder", null); //$NON-NLS-1$
			mDataSourceList.add(itemHashMap);
		}
		View contentView = getActivity().getWindow().findViewById(android.R.id.content);
		int contentTop = contentView.getTop();
		// Top of the content view plus its top padding, handed to the grid as its status height.
		int statusHeight = contentTop + contentView.getPaddingTop();
		
		mThumbnailsView.setStatusHeight(statusHeight);
		
		mThumbnailsAdapter = new ThumbnailsViewAdapter(getActivity(), mThumbnailsView, mPDFViewCtrl, mDataSourceList);
		
		mThumbnailsView.setAdapter(mThumbnailsAdapter);
		mThumbnailsView.setOnItemDraggedListener(new ThumbnailsView.OnItemDraggedListener() {
		
			
			@Override
			public void onItemDragged(int from, int to)
			{
				// Moving a page shifts positions, so any selection made in edit mode is dropped.
				if (mEditing)
				{
					clearGridViewSelection();
				}
				
				// Out-of-range indices from the grid end the handler without changing the list or
				// the document.
				if (from <= -1 || from >= mDataSourceList.size()){
					return;
				}
				if (to <= -1 || to >= mDataSourceList.size()){
					return;
				}
				
				String fromText, toText;
				
				HashMap<String, Object> movedPageMap = mDataSourceList.get(from);
				
				// pull each pageMap one index backwards
				if (from < to)
				{
					for (int i = from; i < to; i++)
					{
						fromText = (String) mDataSourceList.get(i).get("item_text"); //$NON-NLS-1$
						toText = (String) mDataSourceList.get(i + 1).get("item_text"); //$NON-NLS-1$
						if (Integer.parseInt(fromText) == mThumbnailsAdapter.getCurrentPage())
						{
							mThumbnailsAdapter.setCurrentPage(Integer.parseInt(toText));
						}
						else if (Integer.parseInt(toText) == mThumbnailsAdapter.getCurrentPage())
						{
							mThumbnailsAdapter.setCurrentPage(Integer.parseInt(fromText));
						}
						mDataSourceList.get(i).put("item_text", toText); //$NON-NLS-1$
						mDataSourceList.get(i + 1).put("item_text", fromText); //$NON-NLS-1$
						Collections.swap(mDataSourceList, i, i + 1);
					}
				}

				// push each pageMap one index forwards
				else if (from > to)
				{
					for (int i = from; i > to; i--)
					{
						fromText = (String) mDataSourceList.get(i).get("item_text"); //$NON-NLS-1$
						toText = (String) mDataSourceList.get(i - 1).get("item_text"); //$NON-NLS-1$
						if (Integer.parseInt(fromText) == mThumbnailsAdapter.getCurrentPage())
						{
							mThumbnailsAdapter.setCurrentPage(Integer.parseInt(toText));
						}
						else if (Integer.parseInt(toText) == mThumbnailsAdapter.getCurrentPage())
						{
							mThumbnailsAdapter.setCurrentPage(Integer.parseInt(fromText));
						}
						mDataSourceList.get(i).put("item_text", toText); //$NON-NLS-1$
						mDataSourceList.get(i - 1).put("item_text", fromText); //$NON-NLS-1$
						Collections.swap(mDataSourceList, i, i - 1);
					}
				}

				// after pull/push, place moved pageMap in its destination
				mDataSourceList.set(to, movedPageMap);

				// refresh the view
				mThumbnailsAdapter.updateDataSet();

				// The document is locked for both insert and remove so they happen as one change;
				// a PDFNetException is logged and the grid keeps its new order.
				try
				{
					mPDFViewCtrl.docLock(true);
					// move pdf page
					Page move = mPDFViewCtrl.getDoc().getPage(from + 1);

					// place the move and then delete the original
					if (from < to)
					{
						// For a forward move the copy is inserted before page to+2, after the page
						// at the target, and the original at from+1 is unaffected; for from=0,
						// to=2, page 1 goes before page 4 and then the old page 1 is removed,
						// leaving it at page 3.
						PageIterator itr = mPDFViewCtrl.getDoc().getPageIterator(to + 2);
						mPDFViewCtrl.getDoc().pageInsert(itr, move);

						itr = mPDFViewCtrl.getDoc().getPageIterator(from + 1);
						mPDFViewCtrl.getDoc().pageRemove(itr);
					}
					else if (from > to)
					{
						// For a backward move the insert comes first, so the original shifts from
						// from+1 to from+2; for from=3, to=0, page 4 is inserted before page 1 and
						// then removed as page 5.
						PageIterator itr = mPDFViewCtrl.getDoc().getPageIterator(to + 1);
						mPDFViewCtrl.getDoc().pageInsert(itr, move);

						itr = mPDFViewCtrl.getDoc().getPageIterator(from + 2);
						mPDFViewCtrl.getDoc().pageRemove(itr);
					}
					
					// update user bookmarks
					updateUserBookmarks(from + 1, to + 1, move.getSDFObj().getObjNum(), mPDFViewCtrl.getDoc().getPage(to + 1).getSDFObj().getObjNum());
				}
				catch (PDFNetException e)
				{
					Utils.debugLogD(TAG, e.getMessage());
				}
				finally
				{
					mPDFViewCtrl.docUnlock();
				}
			}
		});
		
		mThumbnailsView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id)
			{
				if (mEditing)
				{
					Object item = mThumbnailsAdapter.getItem(position);
					
					// Each tap flips one position in mSelectedList, the grid's checked state and
					// the adapter's check box together, then updates the count label.
					if (Utils.hasHoneycomb()) {
						if (mSelectedList.containsKey(position)) {
							mSelectedList.remove(position);
							mThumbnailsView.setItemChecked(position, false);
							mThumbnailsAdapter.toggleCheckBox(position, false);
						}
						else {
							mSelectedList.put(position, item);
							mThumbnailsView.setItemChecked(position, true);
							mThumbnailsAdapter.toggleCheckBox(position, true);
						}
						
						mTextViewSelected.setText(getString(ResourceIds.controls_thumbnails_view_selected_hint) + Integer.toString(mSelectedList.size()));
						
						try
						{
							// Delete is allowed only for 1 to pageCount-1 selected pages, so at
							// least one page always remains; if the count cannot be read the
							// button keeps its state.
							if (mSelectedList.size() < mPDFViewCtrl.getDoc().getPageCount() && mSelectedList.size() >= 1) {
								mButtonDelete.setEnabled(true);
							}
							else {
								mButtonDelete.setEnabled(false);
							}
						}
						catch (Exception e)
						{
							// ignore
						}
					}
				}
				else
				{
					// Outside edit mode the tapped page (one-based) becomes the adapter's current
					// page, which onDismiss applies to the view control.
					mThumbnailsAdapter.setCurrentPage(position + 1);
					ThumbnailsViewFragment.this.getDialog().dismiss();
				}
			}
		});

		mThumbnailsView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// During a fling, pre-Honeycomb devices pause thumbnail work and off-screen
				// resources are freed on all versions; any other scroll state resumes work.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
				{
					if (!Utils.hasHoneycomb())
					{
						mThumbnailsAdapter.setPauseWork(true);
					}
					
					mThumbnailsAdapter.clearOffScreenResources();
				}
				else
				{
					mThumbnailsAdapter.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});

		return result;
	}

	@Override
	public void onAttach(Activity a)
	{
		super.onAttach(a);
		
		try
		{
			// The host activity must implement ThumbnailsViewFragmentListener, otherwise attaching
			// fails with a ClassCastException carrying the activity's name.
			mListener = (ThumbnailsViewFragmentListener) a;
		}
		catch (final ClassCastException e)
		{
			throw new ClassCastException(a.toString() + " must implement " + e.getClass().toString());
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Created here rather than in onCreateView so it exists before any click handler or
		// clearGridViewSelection runs.
		mSelectedList = new HashMap<Integer, Object>();
	}
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState)
	{
		super.onViewCreated(v, savedInstanceState);
		
		// scroll to current page
		mThumbnailsView.setSelection(mPDFViewCtrl.getCurrentPage() - 1);
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		
		// update pdfviewctrl layout and current page
		mPDFViewCtrl.updatePageLayout();
		// Layout is refreshed first so the reordered or reduced document is laid out before the
		// chosen page is set; thumbnails and pending requests are then dropped and the listener
		// told.
		mPDFViewCtrl.setCurrentPage(mThumbnailsAdapter.getCurrentPage());
		
		mThumbnailsAdapter.clearResources();
		mThumbnailsView.removeDragImage();
		mPDFViewCtrl.cancelAllThumbRequests();
		
		// notify the listener that the dialog has been dismissed
		mListener.onThumbnailsViewDialogDismiss();
	}
	
	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		
		// Cached thumbnails are released and the grid told to redraw, so visible items reload
		// their images.
		mThumbnailsAdapter.clearResources();
		mThumbnailsAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		// Besides freeing thumbnails, leaving the screen also ends edit mode and clears the
		// selection.
		mThumbnailsAdapter.clearResources();
		mThumbnailsAdapter.notifyDataSetChanged();
		
		// set edit to stop
		setEditState(false);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Redraws the grid so thumbnails freed in onPause are requested again.
		mThumbnailsAdapter.notifyDataSetChanged();
	}
	
	final void clearGridViewSelection()
	{
		if (Utils.hasHoneycomb())
		{
			// Each checked position is unchecked one by one before clearChoices, and the adapter's
			// check boxes are cleared too, so grid, adapter and mSelectedList agree on an empty
			// selection.
			SparseBooleanArray itemPositionList = mThumbnailsView.getCheckedItemPositions();
			
			for (int i = 0; i < itemPositionList.size(); i++)
			{
				if (itemPositionList.valueAt(i))
				{
					mThumbnailsView.setItemChecked(itemPositionList.keyAt(i), false);
				}
			}
			
			mThumbnailsView.clearChoices();
		}
		
		mSelectedList.clear();
		mButtonDelete.setEnabled(false);
		mTextViewSelected.setText(getString(ResourceIds.controls_thumbnails_view_selected_hint) + Integer.toString(mSelectedList.size()));
		
		mThumbnailsAdapter.toggleAllCheckBox(false);
	}

	/**
	 * Both directions clear the selection; entering edit mode swaps in the secondary toolbar,
	 * restores the saved selector and turns on dragging, and leaving reverses each step.
	 */
	final void setEditState(boolean edit)
	{
		if (edit)
		{
			mEditing = true;
			
			// clear any previously selected items
			clearGridViewSelection();

			mMainToolbarLayout.setVisibility(View.GONE);
			mSecondaryToolbarLayout.setVisibility(View.VISIBLE);
			
			if (mSelector != null)
			{
				setGridViewSelector(mSelector);
			}
			
			mThumbnailsView.setDraggable(true);
		}
		else
		{
			mEditing = false;
			
			clearGridViewSelection();
			
			mMainToolbarLayout.setVisibility(View.VISIBLE);
			mSecondaryToolbarLayout.setVisibility(View.GONE);
			setGridViewSelector(new ColorDrawable(Color.TRANSPARENT));
			
			mThumbnailsView.setDraggable(false);
		}
	}
	
	private void setGridViewSelector(Drawable d)
	{
		mThumbnailsView.setSelector(d);
	}
	
	/**
	 * Forwards a page move to the stored bookmarks of this file; if the file name cannot be read,
	 * bookmarks are left unchanged.
	 */
	final void updateUserBookmarks(int fromPg, int toPg, Long fromObjNum, Long toObjNum)
	{
		try
		{
			String filename = mPDFViewCtrl.getDoc().getFileName();
			UserBookmarkDialogFragment.pageMoved(getActivity(), filename, fromObjNum, toObjNum, fromPg, toPg);
		}
		catch (PDFNetException e)
		{
			return;
		}
	}
	
	/**
	 * Forwards a deleted page and the page count after removal to the stored bookmarks of this
	 * file; a failure to read the file name leaves them unchanged.
	 */
	final void removeUserBookmarks(Long objNum, int pageNumber, int pageCount)
	{
		try
		{
			String filename = mPDFViewCtrl.getDoc().getFileName();
			UserBookmarkDialogFragment.pageDeleted(getActivity(), filename, objNum, pageNumber, pageCount);
		}
		catch (PDFNetException e)
		{
			return;
		}
	}
	
	/**
	 * Implemented by the host activity, which is called once the thumbnails dialog has been
	 * dismissed and its resources released.
	 */
	public interface ThumbnailsViewFragmentListener
	{
		public void onThumbnailsViewDialogDismiss();
	}
}
