/*
 * Text view that paints a white background and a 10-pixel black rectangle border, inset from the
 * left and right edges by a margin. Only the (Context, int) constructor sets that margin; the XML
 * constructors leave it at 0. The left padding set in init starts the text 10 pixels right of the
 * margin.
 */
package br.com.calnolio.payment.domain.pin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {
    private Paint paint;
    private int margin = 0;

    public CustomTextView(Context context, int margin) {
        super(context);
        this.margin = margin;
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }



    private void init() {

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(10);


        this.setPadding(margin + 10, 0, 0, 0);
        this.setBackgroundColor(Color.WHITE);
    }

   @Override
   protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // The right edge is inset by margin too, so with width 200 and margin 20 the box spans x
        // from 20 to 180.
        int w = this.getWidth() - margin;
        int h = this.getHeight();

       canvas.drawLine(margin, 0, w, 0, paint);
       canvas.drawLine(w, 0, w, h, paint);
       canvas.drawLine(margin, h, w, h, paint);
       canvas.drawLine(margin, 0, margin, h, paint);
   }
}
