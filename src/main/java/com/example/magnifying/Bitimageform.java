/*
 * Shows a list of image files in a swipeable pager where each page can be pinch-zoomed and
 * dragged. The paths arrive as one "imageslist" string separated by carriage returns. Each path
 * gets an ImageView and its own Matrix, found through the view's second tag, while the first tag
 * holds 1 once the real photo is loaded and 0 for the placeholder. The adapter loads a photo when
 * its page is created and drops it when the page is destroyed. onTouch pans the current image and
 * decides whether the pager also gets the event, then passes every event to the scale detector,
 * whose callbacks keep the zoom between 0.6 and 4 times the screen width. The delete button
 * removes the current file, returns result 5 and closes.
 */
package com.example.magnifying;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;

public class Bitimageform extends Activity implements View.OnTouchListener,
        ScaleGestureDetector.OnScaleGestureListener, ViewPager.OnPageChangeListener {

    private ArrayList<String> arraylist = new ArrayList<String>();
    private ViewPager viewPager;
    /**
     * One view per path, kept for the whole life of the activity so the pager adds the same view
     * object again when a page comes back.
     */
    private ImageView[] mImageViews;
    private int imageindex = 0;
    /**
     * Page seen on the previous isViewFromObject call, or -1 before the first call; used to reset
     * that page's zoom after a swipe.
     */
    private int oldimageindex=-1;
    /**
     * Per-page transform used as the image matrix; all zooming and panning edit these matrices in
     * place.
     */
    private Matrix[] mScaleMatrix;
    private ScaleGestureDetector mScaleGestureDetector = null;
    /**
     * Screen size in pixels, used as the viewport for fitting, centring and zoom limits.
     */
    private static float imagewidth;
    private static float imageheight;
    final int _showimage=5;
   public static final float SCALE_MAX = 4.0f;//最大缩放比例
    public static final float SCALE_MIN = 0.6f;//最小缩放比例
    int lastPointerCount;//最后一次触碰屏幕手指的个数
    float mLastX;//最后一次手势的x坐标
    float mLastY;//最后一次手势的y坐标
    boolean isCanDrag;//是否可以拖动
    /**
     * Whether the current touch event is also handed to the pager.
     */
    boolean isCanpage;
    String CachePath;
    TextView Title;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bitimageform);
        Title = (TextView) findViewById(R.id.navigationTitle);
        ImageButton Btnclose=(ImageButton)findViewById(R.id.returnbtn);
        Btnclose.setOnClickListener(new  ImageButton.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            String str =bundle.getString("imageslist");
            // Empty pieces from leading, trailing or doubled separators are skipped, so "a\r\rb"
            // gives two paths.
            String[] paths = str.split("\r");
            int i;
            for(i=0;i<paths.length;i++){
                if (!paths[i].equals("")){
                    arraylist.add(paths[i]);
                }}
            Title.setText("1/"+arraylist.size());
            DisplayMetrics dm_surface = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm_surface);
            imagewidth =  dm_surface.widthPixels;
            imageheight =  dm_surface.heightPixels;
            mScaleMatrix=new Matrix[arraylist.size()];
            mImageViews = new ImageView[arraylist.size()];
            for (i = 0; i < mImageViews.length; i++) {
                ImageView imageView = new ImageView(this);
                //加载空白点图
                imageView.setImageResource(R.drawable.none);
                mImageViews[i] = imageView;
                mImageViews[i].setBackgroundResource(R.color.black);
                mImageViews[i].setTag(R.id.tag_first,0);
                mImageViews[i].setTag(R.id.tag_second,i);
                mImageViews[i].setScaleType(ImageView.ScaleType.MATRIX);
                mScaleMatrix[i]=new Matrix();
                // The placeholder is already fitted to the screen width and centred before any
                // photo is loaded.
                RectF rect = getMatrixRectF(mImageViews[i]);
                float scale =imagewidth/rect.width();
                mScaleMatrix[i].setScale(scale, scale);
                checkBorderAndCenterWhenScale(i,imagewidth,imageheight);
                mImageViews[i].setImageMatrix(mScaleMatrix[i]);

            }
            ImageButton btndel=(ImageButton)findViewById(R.id.delbtn);
            btndel.setOnClickListener(new  ImageButton.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Deletes the file of the page last recorded by isViewFromObject; result 5 is
                    // returned whether or not the file existed.
                    String filename=arraylist.get(imageindex);
                    if(filename!=null && filename.length() >0){
                        File f = new File(filename);
                        if ( f.exists())
                        {f.delete();}}
                    Intent intent = new Intent();
                    setResult(_showimage,intent);
                    finish();
                }
            });
        }
        mScaleGestureDetector = new ScaleGestureDetector(this, this);
        MyAdapter myAdapter = new MyAdapter();
        viewPager.setAdapter(myAdapter);
        viewPager.setOnTouchListener(this);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);

    }
    private void loadimages(String filename,ImageView imageView){
       // The photo is scaled down by the largest power of two that keeps it as wide as the screen.
       BitmapFactory.Options options = new BitmapFactory.Options();
       // The first pass only reads the dimensions into options and does not allocate pixels.
       options.inJustDecodeBounds = true;
       BitmapFactory.decodeFile(filename, options);
       options.inSampleSize = 1;
       // For a 4000 px photo on a 1080 px screen, 4000/2=2000 is at least 1080, so the sample size
       // becomes 2; 4000/4=1000 is below 1080, so the loop stops there and the bitmap is 2000 px
       // wide.
       while (options.outWidth / (options.inSampleSize * 2) >= imagewidth) {
           options.inSampleSize *= 2;
       }
       options.inJustDecodeBounds = false;
       Bitmap bitmap = BitmapFactory.decodeFile(filename, options);
       // A failed decode leaves the view without a drawable; onTouch then skips panning on this
       // page.
       imageView.setImageDrawable(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
       imageView.setTag(R.id.tag_first,1);
       widthofscreen(imageView);
   }
   /**
    * Post-scales the existing matrix from the image's current on-screen width, so a rect 2160 px
    * wide on a 1080 px screen gets scale 0.5, then centres or clamps the result.
    */
   private void widthofscreen(ImageView view){
       int index = Integer.valueOf(view.getTag(R.id.tag_second).toString());
       RectF rect = getMatrixRectF(view);
       float scale =imagewidth/rect.width();
       mScaleMatrix[index].postScale(scale, scale);
       checkBorderAndCenterWhenScale(index, imagewidth, imageheight);
       view.setImageMatrix(mScaleMatrix[index]);
   }
    public class MyAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(View container, int position) {
            // Only a page still showing the placeholder (tag 0) is decoded, so a page that stayed
            // alive is not loaded twice.
            if (mImageViews[position].getTag(R.id.tag_first).equals(0))
                loadimages(arraylist.get(position), mImageViews[position]);
            ((ViewPager) container).addView(mImageViews[position]);//一个界面相当于一个view
            return mImageViews[position];
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Used as the hook for page changes: each call refreshes the current index and the
            // title, and puts a previously viewed page back to screen width if it was left zoomed.
            imageindex=viewPager.getCurrentItem();
            Title.setText((imageindex + 1) + "/" + arraylist.size());
            if (oldimageindex!=-1 && oldimageindex!=imageindex) {//恢复原始状态
                // Widths are compared after ceil so float rounding from repeated scaling does not
                // set off a reset.
                if (Math.ceil(getMatrixRectF(mImageViews[oldimageindex]).width()) != Math.ceil(imagewidth)) {
                    widthofscreen(mImageViews[oldimageindex]);
                }
            }
            oldimageindex=imageindex;
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return arraylist.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {

            ((ViewPager) container).removeView(mImageViews[position]);
            // The page's photo is let go, and is loaded again when the page comes back.
            mImageViews[position].setImageResource(R.drawable.none);
            mImageViews[position].setTag(R.id.tag_first,0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // Panning is allowed only while the pager sits exactly on a page (pixel offset 0), so a
        // drag does not move the image in the middle of a swipe.
        isCanDrag = arg2 == 0;
    }

    @Override
    public void onPageSelected(int arg0) {
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent event) {
        float x = 0;
        float y = 0;
        // The gesture point is the mean of all pointers, so with two fingers it lies between them.
        int pointerCount = event.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= pointerCount;
        y /= pointerCount;
        // When a finger is added or lifted the reference point is reset to the new mean, so dx and
        // dy do not jump.
        if (pointerCount != lastPointerCount) {
            mLastX = x;
            mLastY = y;
        }
        isCanpage = true;
        lastPointerCount = pointerCount;
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                lastPointerCount = 0;
                break;
            case MotionEvent.ACTION_UP:
                lastPointerCount = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - mLastX;
                float dy = y - mLastY;
                mLastX = x;
                mLastY = y;
                int index = imageindex;
                if (mImageViews[index].getDrawable() == null) {
                    break;
                }
                RectF matrixRectF = getMatrixRectF(mImageViews[index]);
                // 移动时，进行边界判断，主要判断宽或高大于屏幕的
                isCanpage = false;
                // An image no wider than the screen cannot pan sideways, so horizontal motion goes
                // to the pager instead.
                if (matrixRectF.width() <= imagewidth) {
                    dx = 0;
                    isCanpage = true;
                }
                if (matrixRectF.height() <= imageheight) {
                    dy = 0;
                }
                if ((dx != 0 || dy != 0) && isCanDrag) {
                    mScaleMatrix[index].postTranslate(dx, dy);
                    checkBorderAndCenterWhenScale(index, imagewidth, imageheight);
                    mImageViews[index].setImageMatrix(mScaleMatrix[index]);
                }
                // matrixRectF was read before this move's translation; at the left edge moving
                // right, or at the right edge moving left, the pager takes over so a swipe can
                // change page. Exact equality works because checkBorderAndCenterWhenScale snaps
                // the edges to 0 and imagewidth.
                if (matrixRectF.left == 0 && dx > 0) {
                    isCanpage = true;
                }
                if (matrixRectF.right == imagewidth && dx < 0) {
                    isCanpage = true;
                }
                // While the pager is between pages every move is handed to it.
                if (!isCanDrag) {
                    isCanpage= true;
                }
                break;
        }
        if (isCanpage) {
            viewPager .onTouchEvent( event);
        }
        // The scale detector sees every event, including those also handed to the pager.
        mScaleGestureDetector.onTouchEvent(event);
        return true;
    }
    @Override
    public boolean onScaleBegin(ScaleGestureDetector arg0) {
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector arg0) {
        int index = imageindex;
        // No zoom on a page that still shows the placeholder.
        if (mImageViews[index].getTag(R.id.tag_first).equals(0)) {
            return true;
        }
        // 缩放的范围控制
        float totalScale = getMatrixRectF(mImageViews[index]).width() / imagewidth;
        // With the image at 3.5 times screen width and a factor of 1.2, the product 4.2 passes
        // SCALE_MAX, so the factor becomes 4/3.5, about 1.14, which lands exactly on 4.
        float scaleFactor = arg0.getScaleFactor();
        if ((totalScale * scaleFactor > SCALE_MAX) || (totalScale * scaleFactor < SCALE_MIN)) {
            scaleFactor = (totalScale * scaleFactor > SCALE_MAX) ? (SCALE_MAX / totalScale) : (SCALE_MIN / totalScale);
        }
        /**
         * 缩放
         */
        mScaleMatrix[index].postScale(scaleFactor, scaleFactor, imagewidth / 2, imageheight / 2);
        // 缩放时进行边界控制
        checkBorderAndCenterWhenScale(index, imagewidth, imageheight);
        mImageViews[index].setImageMatrix(mScaleMatrix[index]);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector arg0) {
        int index = imageindex;
        // A pinch that ends below screen width snaps back to fitting the width, so 0.6 is reached
        // only during the gesture.
        if (Math.ceil(getMatrixRectF(mImageViews[index]).width()) < Math.ceil(imagewidth)) {
            widthofscreen(mImageViews[index]);
        }
    }
    // 缩放时进行边界控制
    private void checkBorderAndCenterWhenScale(int index,float viewWidth,float viewHeight) {
        // Along each axis, an image at least as big as the screen is pushed so no gap shows at
        // either edge, and a smaller one is centred.
        float deltaX = 0;
        float deltaY = 0;
        RectF rect = getMatrixRectF(mImageViews[index]);
        if (rect.width() >= viewWidth) {
            if (rect.left > 0) {
                deltaX = -rect.left;
            }
            if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        if (rect.height() >= viewHeight) {
            if (rect.top > 0) {
                deltaY = -rect.top;
            }
            if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
        }
        // 如果宽或高小于屏幕，则让其居中
        if (rect.width() < viewWidth) {
            // For a width of 540 on a 1080 screen with right at 600, the shift is 540 - 600 + 270
            // = 210, moving left from 60 to 270 and leaving 270 on each side.
            deltaX = viewWidth * 0.5f - rect.right + 0.5f * rect.width();
        }
        if (rect.height() < viewHeight) {
            deltaY = viewHeight * 0.5f - rect.bottom + 0.5f * rect.height();
        }
        // The correction is post-applied to the same matrix; callers still call setImageMatrix to
        // show it.
        mScaleMatrix[index].postTranslate(deltaX, deltaY);
    }

    /**
     * 根据当前图片的Matrix获得图片的范围
     *
     */
    private RectF getMatrixRectF(ImageView view) {
        // The second tag is the view's index into mScaleMatrix.
        int index = Integer.valueOf(view.getTag(R.id.tag_second).toString());
        Matrix matrix = mScaleMatrix[index];
        RectF rect = new RectF();
        Drawable drawable = view.getDrawable();
        // Without a drawable the rect stays at 0,0,0,0.
        if (drawable != null)
        {
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable .getIntrinsicHeight());
            matrix.mapRect(rect);//将rect 用matrix 矩阵变换
        }
        return rect;
    }
}
