/*
 * Single-selection highlight for a row of document-type filters. init registers this listener on
 * the container and on every type row under the given root, and marks the "all" row as current.
 * onClick then clears the highlight of the current row, makes the clicked row current and gives
 * its indicator view the selected drawable. front and vId together name the row and indicator that
 * must be cleared next.
 */
package com.fendabex.helloxz.view;

import android.graphics.Color;
import android.view.View;

import cn.zenbedor.R;

public class DocTypeSelListener implements View.OnClickListener{
	/**
	 * Id of the indicator view inside front that currently carries the highlight.
	 */
	private int vId;
	private View front;
	
	/**
	 * Returns this for chaining; front starts as the "all" row, and no background is changed here.
	 */
	public DocTypeSelListener init(View root){
		root.findViewById(R.id.ll_doctype).setOnClickListener(this);
		root.findViewById(R.id.rl_type_all).setOnClickListener(this);
		root.findViewById(R.id.rl_type_doc).setOnClickListener(this);
		root.findViewById(R.id.rl_type_folder).setOnClickListener(this);
		root.findViewById(R.id.rl_type_jpg).setOnClickListener(this);
		root.findViewById(R.id.rl_type_other).setOnClickListener(this);
		root.findViewById(R.id.rl_type_pdf).setOnClickListener(this);
		root.findViewById(R.id.rl_type_ppt).setOnClickListener(this);
		root.findViewById(R.id.rl_type_rar).setOnClickListener(this);
		root.findViewById(R.id.rl_type_txt).setOnClickListener(this);
		root.findViewById(R.id.rl_type_zip).setOnClickListener(this);
		root.findViewById(R.id.rl_type_xls).setOnClickListener(this);
		front = root.findViewById(R.id.rl_type_all);
		vId = R.id.v_type_all;
		return this;
	}

	@Override
	public void onClick(View v) {
		// Ignores clicks before init, repeat clicks on the current row, and clicks on the
		// container itself.
		if(front == null)return;
		if(v==front)return;
		if(v.getId()==R.id.ll_doctype)return;
		// Cleared before front is reassigned, since after that the old row can no longer be
		// reached.
		front.findViewById(vId).setBackgroundColor(Color.TRANSPARENT);
		front = v;
		// Each case highlights the clicked row's own indicator and records its id, e.g. tapping
		// pdf after all clears v_type_all and selects v_type_pdf.
		switch (v.getId()) {
		case R.id.rl_type_all:
			v.findViewById(R.id.v_type_all).setBackgroundResource(R.drawable.l_pic_doctype_sel);
			vId = R.id.v_type_all;
			break;
		case R.id.rl_type_jpg:
			v.findViewById(R.id.v_type_jpg).setBackgroundResource(R.drawable.l_pic_doctype_sel);
			vId = R.id.v_type_jpg;
			break;
		case R.id.rl_type_doc:
			v.findViewById(R.id.v_type_doc).setBackgroundResource(R.drawable.l_pic_doctype_sel);
			vId = R.id.v_type_doc;
			break;
		case R.id.rl_type_ppt:
			v.findViewById(R.id.v_type_ppt).setBackgroundResource(R.drawable.l_pic_doctype_sel);
			vId = R.id.v_type_ppt;
			break;
		case R.id.rl_type_xls:
			v.findViewById(R.id.v_type_xls).setBackgroundResource(R.drawable.l_pic_doctype_sel);
			vId = R.id.v_type_xls;
			break;
		case R.id.rl_type_pdf:
			v.findViewById(R.id.v_type_pdf).setBackgroundResource(R.drawable.l_pic_doctype_sel);
			vId = R.id.v_type_pdf;
			break;
		case R.id.rl_type_rar:
			v.findViewById(R.id.v_type_rar).setBackgroundResource(R.drawable.l_pic_doctype_sel);
			vId = R.id.v_type_rar;
			break;
		case R.id.rl_type_zip:
			v.findViewById(R.id.v_type_zip).setBackgroundResource(R.drawable.l_pic_doctype_sel);
			vId = R.id.v_type_zip;
			break;
		case R.id.rl_type_txt:
			v.findViewById(R.id.v_type_txt).setBackgroundResource(R.drawable.l_pic_doctype_sel);
			vId = R.id.v_type_txt;
			break;
		case R.id.rl_type_other:
			v.findViewById(R.id.v_type_other).setBackgroundResource(R.drawable.l_pic_doctype_sel);
			vId = R.id.v_type_other;
			break;
		case R.id.rl_type_folder:
			v.findViewById(R.id.v_type_folder).setBackgroundResource(R.drawable.l_pic_doctype_sel);
			vId = R.id.v_type_folder;
			break;

		default:
			break;
		}
	}

}
