/*
 * Customizes drag-and-drop for a DragSortListView whose rows are split into two sections at the
 * adapter's section position. A drag starts only from a row's rearrange icon and never from the
 * boundary row itself. The floating copy is a freshly built row view with a background chosen by
 * its section, and while it moves it is clamped so it cannot cross the boundary row. The boundary
 * is read once in the constructor, and sourcePosition, set in onCreateFloatView, tells
 * onDragFloatView which side to clamp to, so the float view must be created before it is dragged.
 */
package com.weldefen.tinnitus.activity;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.weldefen.tinnitus.R;

class SoundDragController extends DragSortController
{
	final SoundOrganizerActivity organizer;
	private SoundOrganizerAdapter adapter;
	DragSortListView listView;
	/**
	 * -1 means the row height is not yet known; the first onDragFloatView call stores the float
	 * view's height here and reuses it afterwards.
	 */
	private int itemHeight = -1;
	/**
	 * Adapter position of the separator row, read once at construction and not refreshed
	 * afterwards.
	 */
	private int sectionBoundary;
	private int sourcePosition;
	
	public SoundDragController(SoundOrganizerActivity organizer, DragSortListView listView, SoundOrganizerAdapter adapter)
	{
		// Only touches on the view with the rearrange icon id can start a drag.
		super(listView, R.id.img_icon_rearrange, 0, 0);
		this.organizer = organizer;

		setRemoveEnabled(false);
	
		this.listView = listView;
		this.adapter = adapter;
		this.sectionBoundary = adapter.getSectionPosition();
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();
	}

	@Override
	public int startDragPosition(MotionEvent ev)	// position to drag, or -1 for none
	{	
		FlurryAgent.logEvent("MenuSoundPlanEdit");

        int position = super.dragHandleHitPosition(ev);
        
        // The separator row sits at the boundary position, so returning -1 there means no drag
        // starts on it.
        if (position == sectionBoundary)
        {
        	position = -1;	// prevent dragging the separator
        }
        else
        {
        	if ((int)ev.getX() < (listView.getWidth() / 3))
        	{
        	}
        }
        
		return position;
	}
			
	@Override
	public View onCreateFloatView(int position)
	{
		sourcePosition = position;
		
		// A null convertView makes the adapter build a new view rather than hand back one the list
		// is still showing.
		View sourceView = adapter.getView(position, null, listView);
		
		if (position < sectionBoundary)
		{
			sourceView.setBackgroundDrawable(organizer.getResources().getDrawable(R.drawable.bg_handle_section1));
		}
		else
		{
			sourceView.setBackgroundDrawable(organizer.getResources().getDrawable(R.drawable.bg_handle_section2));
		}

		// 10000 is the top of Drawable's 0 to 10000 level range, so level-based backgrounds show
		// at full extent.
		sourceView.getBackground().setLevel(10000);

		return sourceView;
	}

	// Keeps the floating view on its own side of the section boundary
    @Override
    public void onDragFloatView(View dragView, Point startPos, Point touchPos)
    {
        int first = listView.getFirstVisiblePosition();
        int snapHeight = listView.getDividerHeight();

        if (itemHeight == -1) {
            itemHeight = dragView.getHeight();
        }

        // Child indexes count from the first visible row, so with first = 3 and a boundary of 5
        // this is child 2. When the boundary is scrolled off screen this is null and no clamping
        // happens.
        View boundaryView = listView.getChildAt(sectionBoundary - first);

        if (touchPos.x > listView.getWidth() / 2)
        {
            ViewGroup.LayoutParams params = dragView.getLayoutParams();
            params.height = itemHeight;
            dragView.setLayoutParams(params);
        }

        if (boundaryView != null) {
            if (sourcePosition > sectionBoundary) {
                // Rows below the boundary keep the float's top at least one divider below the
                // boundary's bottom: with a bottom of 400 and a divider of 2, a top of 380 becomes
                // 402.
                int limit = boundaryView.getBottom() + snapHeight;
                if (startPos.y < limit) {
                    startPos.y = limit;
                }
            } else {
                // Rows above keep the float's bottom one divider above the boundary's top by
                // limiting its top to that top minus divider minus float height.
                int limit = boundaryView.getTop() - snapHeight - dragView.getHeight();
                if (startPos.y > limit) {
                    startPos.y = limit;
                }
            }
        }
    }


    @Override
	public void onDestroyFloatView(View view)
	{
	}
}
