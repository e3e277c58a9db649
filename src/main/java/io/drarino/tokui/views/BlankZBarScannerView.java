/*
 * Subclasses ZBarScannerView only to swap in BlankZbarViewFinderView as its viewfinder, keeping
 * the scanner's behavior while using a finder that draws nothing of its own.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class BlankZBarScannerView extends ZBarScannerView {
    public BlankZBarScannerView(Context context) {
        super(context);
    }

    public BlankZBarScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected IViewFinder createViewFinderView(Context context) {
        return new BlankZbarViewFinderView(context);
    }
}
