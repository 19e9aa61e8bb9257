package com.quatavan.giveakiss.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import lib.scan.engine.core.ScanManager;

/**
 * The area for the lips: touching it starts the scan, lifting every finger before the end stops it
 */
public class ScanView extends View {

	private final ScanManager scanManager;
	private int achievedPoints;

	public ScanView(Context context, ScanManager scanManager) {
		super(context);
		this.scanManager = scanManager;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				achievedPoints = 1;
				scanManager.start();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				achievedPoints++;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				scanManager.stop();
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * @return the touch points (pointers) seen since the lips touched the view
	 */
	public int getAchievedPointsCount() {
		return achievedPoints;
	}
}
