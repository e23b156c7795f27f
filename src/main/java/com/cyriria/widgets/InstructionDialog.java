/*
 * Shows a list of text pages one at a time in a custom dialog, with back and next buttons for
 * moving between them. The caller sets a title, gives the pages with setContent, and may register
 * a finish listener. mindex is the page on screen and is shared by showPage and onClick. Clicks
 * change mindex and redraw through showPage, which sets the button labels and hides back on the
 * first page. Pressing the next button on the last page calls the listener and then closes the
 * dialog.
 */
package com.cyriria.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.melnevik.tsvalarmnew.R;

import java.util.List;

public class InstructionDialog extends Dialog implements OnClickListener {
    private TextView tv_laststep,tv_nextstep,tv_title,tv_content;
    private List<String> mcontents;
    /**
     * Page index on screen; it is changed only by showPage and by onClick just before it calls
     * showPage.
     */
    private int mindex = 0;
    private IOnFinishInstructionListener _Listener = null;

    public void setTitle(String title) {
        this.tv_title.setText(title);
    }

    /**
     * Sets only the content text, leaving mindex and the button labels as they are, so call it
     * before any navigation; onClick reads mcontents and needs it to be non-null.
     */
    public void setContent(List<String> contents) {
        this.mcontents = contents;
        // With an empty list nothing can be shown, so only the next button's label changes to the
        // complete string and the content text stays as it was.
        if(mcontents.size() == 0){
        	tv_nextstep.setText(R.string.complete);
        } else {
            this.tv_content.setText(mcontents.get(0));
        }
    }

    /**
     * Only the upper bound is checked; a page at or past the end is ignored and the current page
     * is kept.
     */
    public void setCurrentPage(int page) {
        if (page >= mcontents.size())
            return;
        showPage(page);
    }

    private void showPage(int page) {
        mindex = page;
        // The first-page branch is tested before the last-page branch, so a one-page list keeps
        // the nextstep label, although clicking it still finishes because 0 == size-1.
        if (mindex == 0) {
            tv_nextstep.setText(R.string.nextstep);
            tv_laststep.setText(R.string.laststep);
            tv_laststep.setVisibility(View.GONE);
        }
        else if (mindex == mcontents.size()-1){
        	tv_nextstep.setText(R.string.confirm);
            tv_laststep.setText(R.string.laststep);
            tv_laststep.setVisibility(View.VISIBLE);
        }
        else {
        	tv_nextstep.setText(R.string.nextstep);
            tv_laststep.setText(R.string.laststep);
            tv_laststep.setVisibility(View.VISIBLE);
		}
        tv_content.setText(this.mcontents.get(mindex));
    }
    
    public void setOnResultGet(IOnFinishInstructionListener listener) {
        this._Listener = listener;
    }

    public InstructionDialog(Context context) {
        super(context, R.style.pickerdialog);
        LayoutInflater mLinf = getLayoutInflater();
        View view = mLinf.inflate(R.layout.notice_dialog, null);
        tv_laststep = (TextView) view.findViewById(R.id.tv_cancel);
        tv_nextstep = (TextView) view.findViewById(R.id.tv_ok);
        tv_title = (TextView) view.findViewById(R.id.noticedlg_title);
        tv_content = (TextView) view.findViewById(R.id.noticedlg_content);
        tv_laststep.setVisibility(View.GONE);
        tv_nextstep.setOnClickListener(this);
        tv_laststep.setOnClickListener(this);
        tv_laststep.setText(R.string.laststep);
        tv_nextstep.setText(R.string.nextstep);
        setContentView(view);
    }

    public interface IOnFinishInstructionListener{
    	public void onFinished();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Back is hidden on page 0, so in normal use this decrement does not go below zero.
            case R.id.tv_cancel:
            	mindex--;
            	showPage(mindex);
                break;
            case R.id.tv_ok:
            	// On the last page, for example index 2 of three pages, the listener runs before
            	// dismiss. On any other page the index moves forward by one.
            	if(mindex == mcontents.size()-1){
            		if(_Listener != null){
            			_Listener.onFinished();
            		}
            		dismiss();
            	}
            	else {
            		mindex++;
            		showPage(mindex);
				}
                break;
            default:
                break;
        }
    }

}
