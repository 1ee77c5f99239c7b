/*
 * Lets the user drag a bitmap out of the slider icon and drop it on one of four answer icons, and
 * turns the drop into a message for an outside Handler. A press on the icon's hit rectangle hides
 * the icon and makes this view claim the gesture. Each move stores the finger position and
 * redraws, and onDraw paints the bitmap centred on the finger but clamped to the top-left region
 * of the canvas, saving that clamped corner. On release the saved corner is tested against the
 * four icons, the view is reset, and a message goes to the handler given by setMainHandler.
 * onFinishInflate must have run before any touch, and setMainHandler before a drop lands on an
 * icon.
 */
package object.p2pwificam.clientActivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendavex.EvcamStart.R;

public class SliderRelativeLayout extends RelativeLayout {

    private static String TAG = "SliderRelativeLayout";
    /**
     * 自动回退的间隔（毫秒）
     */
    private static int BACK_DURATION = 20;
    /**
     * 自动回退速率
     */
    private static float VE_HORIZONTAL = 0.7f;

    
    private TextView tv_slider_icon = null;               //滑动开关左侧的图标
    
    private ImageView call_start,call_stop,call_record,call_stop2;        //右侧应答选项，九宫格上的四个选项

    /**
     * The what codes that handleActionUpEvent sends to mainHandler; two of the four targets share
     * MSG_CALL_OFF.
     */
    public static int MSG_CALL_ON = 1;
    public static int MSG_CALL_OFF = 2;
    public static int MSG_CALL_AUDIO = 3;

    private ImageView[] image = {call_start,call_stop,call_record,call_stop2};
    
    /**
     * 滑动开关上的绘图
     */
    private Bitmap dragBitmap = null;
    
    /**
     * Context，用于加载资源
     */
    private Context mContext = null;
    
    boolean isHit = false;     //手指按下时是否落在滑块上
    
    /**
     * 接收选中结果消息的Handler
     */
    private Handler mainHandler = null;
    private int[] imageId = {R.id.call_start_ico,R.id.call_stop_ico,R.id.call_record_ico,R.id.call_stop11};
    
    //滑块绘制的位置
    private int mLastMoveX = 10000;
    /**
     * Both start at 10000, a point far outside the view that means nothing is being dragged;
     * resetViewState puts them back to it.
     */
    private int mLastMovey = 10000;
    
    //当isHit == true时，计算绘图的位置：
    int drawXCor;
    /**
     * Top-left corner that would centre the bitmap on the finger, recomputed on every draw before
     * clamping.
     */
    int drawYCor;
    
    //手指抬起时使用的滑块位置（限制在绘制区域内）：
    int upXCor;
    /**
     * Written only by the clamping branches of invalidateDragImg, so they hold the last position
     * actually drawn, and they are what ACTION_UP tests.
     */
    int upYCor;

    /**
     * 记时任务，每隔BACK_DURATION 毫秒执行一次
     */

    private Runnable BackDragImgTask = new Runnable() {
        public void run() {
            // Each tick moves both coordinates back by (int)(20 * 0.7) = 14 pixels toward the
            // top-left.
            mLastMoveX = mLastMoveX - (int) (BACK_DURATION * VE_HORIZONTAL);
            mLastMovey = mLastMovey - (int) (BACK_DURATION * VE_HORIZONTAL);
            Log.e(TAG, "BackDragImgTask ############# mLastMoveX " + mLastMoveX);
            //通知触发重绘，效果就是用户看到的滑块把自动回退去了
            invalidate();
            // Stops once x is within 8 pixels of the icon's right edge; that window spans 17
            // values, wider than the 14-pixel step, so a start to its right always lands inside.
            // Example: right edge 100 and start 150 give 136, 122, then 108, which is 8 away and
            // ends the task.
            boolean isLeft = Math.abs(mLastMoveX - tv_slider_icon.getRight()) <= 8;
            if (!isLeft) {
                //每隔BACK_DURATION毫秒就再执行一次
                mHandler.postDelayed(BackDragImgTask, BACK_DURATION);
            } else {
                //如果已经回到起点了，就不需要再发送消息执行View回退任务
                resetViewState();
            }
        }
    };
    
    /**
     * Bound to the looper of the thread that builds the view, so BackDragImgTask runs and redraws
     * there; messages sent to it are only logged.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage :  #### ");
        }

    };


    /*
     * 为了能让SliderRelativeLayout正常运作， 系统需要的构造方法， 都要写
     */
    public SliderRelativeLayout(Context context) {
        super(context);
        mContext = context;
        // 为滑块赋值
        initDragBitmap();

    }

    /**
     * Used when the view is inflated from XML; the bitmap is decoded here so onDraw never finds it
     * null.
     */
    public SliderRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        mContext = context;
        initDragBitmap();
    }

    public SliderRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initDragBitmap();
    }

    

    /**
     * 为滑块赋值
     */
    private void initDragBitmap() {
        // Decodes at most once per view, even if called again.
        if (dragBitmap == null) {
            dragBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.buttonicon48);
        }
    }

    /**
     * onFinishInflate是当该类里的所有控件都从xml文件中加载完后执行，所以我们需要重载
     */
    @Override
    protected void onFinishInflate() {
        // Runs after the XML children exist, so the lookups below find the slider icon and the
        // four targets; before this the fields are null.
        super.onFinishInflate();
        //获取左侧滑动块的图标
        tv_slider_icon = (TextView) findViewById(R.id.slider_icon);
        
        //获取右侧各应答选项的图标
        call_start = (ImageView) findViewById(R.id.call_start_ico);
        call_stop = (ImageView) findViewById(R.id.call_stop_ico);
        call_record = (ImageView) findViewById(R.id.call_record_ico);
        call_stop2 = (ImageView)findViewById(R.id.call_stop11);
    }



    /**
     * 当用户的手指在该类上滑动的时候，就会触发这个方法，所以主要的工作都在这里执行
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Stays true for every action except the default branch and an ACTION_DOWN that misses the
        // icon.
        boolean retVal = true;
        
        int xLocation = (int) event.getX();
        int yLocation = (int) event.getY();
        Log.i(TAG, "onTouchEvent X is " + xLocation + " Y is " + yLocation);
        
        //以下的switch是OntouchEvent的基本框架，根据event.getAction(）的不同进行相应的操作
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // The start point is stored before the hit test, so the first redraw centres the
                // bitmap under the finger.
                mLastMoveX = (int) event.getX();
                mLastMovey = (int) event.getY();
                // Returning false when the press misses the icon makes Android deliver no further
                // events of this gesture to this view, so MOVE and UP arrive only after a hit.
                retVal = handleActionDownEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                handleActionUpEvent(event);
                break;
            // a cancelled drag targets nothing: the icon comes back
            case MotionEvent.ACTION_CANCEL:
                resetViewState();
                break;
            case MotionEvent.ACTION_MOVE:
                //记录触点，并触发View重绘，View就会调用onDraw来绘图
                mLastMoveX = xLocation;
                mLastMovey = yLocation;
                invalidate();
                break;
            default:
                retVal = super.onTouchEvent(event);
                break;
        }
        return retVal;
    }

    /**
     * 绘图
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        invalidateDragImg(canvas);
    }

    /**
     * 按手指位置绘制滑块，并限制在绘制区域内
     * @param canvas
     */

	private void invalidateDragImg(Canvas canvas) {
		// X0 and Y0 form a 5-pixel left and top margin.
		int X0 = 5;
		int Y0 = 5;
		
		//绘制区域的下边界和右边界
		int Y1 = (canvas.getHeight()/3) - dragBitmap.getHeight() - 10 - 12;
		// The area is the top third of the canvas less the bitmap height and 22 pixels, and the
		// full width less the bitmap width and 30 pixels. Example: a 720x1200 canvas and a 48x48
		// bitmap give Y1 = 400 - 48 - 22 = 330 and X1 = 720 - 48 - 30 = 642.
		int X1 = canvas.getWidth() - dragBitmap.getWidth() - 25 - X0;

        //滑块图片左上角的位置，使图片中心对准手指
        drawXCor = mLastMoveX - (dragBitmap.getWidth() / 2);
        drawYCor = mLastMovey - (dragBitmap.getHeight()/2);
        if(!isHit){
        	// 如果手指已经抬开，就把滑块弹到不可见区域，准备重复使用
            canvas.drawBitmap(dragBitmap, 10000f, 10000f, null);
        }else{
        	//根据手指所在区域确定绘图位置
        	
        	if(drawYCor < Y1 && drawXCor < X1){
        		// Inside both bounds only the 5-pixel top-left margin applies. Example with the
        		// sizes above: a finger at (100, 100) gives corner (76, 76), drawn as is.
        		canvas.drawBitmap(dragBitmap, (drawXCor < X0? X0:drawXCor), (drawYCor < Y0? Y0:drawYCor), null);
        		upXCor = drawXCor < X0? X0:drawXCor;
                upYCor = drawYCor < Y0? Y0:drawYCor;
        	}else if(drawYCor >= Y1 && drawXCor < X1){
        		// Below the area, y is pinned to Y1: a finger at (100, 500) gives corner (76,
        		// 476), drawn at (76, 330).
        		canvas.drawBitmap(dragBitmap, (drawXCor < X0? X0:drawXCor), Y1, null);
        		upXCor = drawXCor < X0? X0:drawXCor;
        		upYCor = Y1;
        	}else if(drawYCor < Y1 && drawXCor >= X1){
        		// Right of the area, x is pinned to X1 - X0, five pixels short of X1: a finger at
        		// (700, 200) gives corner (676, 176), drawn at (637, 176).
        		canvas.drawBitmap(dragBitmap, (X1 - X0), (drawYCor < Y0? Y0:drawYCor), null);
        		upXCor = X1 - X0;
        		upYCor = drawYCor < Y0? Y0:drawYCor;
        	}else if(drawYCor >= Y1 && drawXCor >= X1 && drawXCor <= canvas.getWidth()){
        		canvas.drawBitmap(dragBitmap, (X1 - X0), Y1, null);
        		upXCor = X1 - X0;
        		upYCor = Y1;
        	}
        }
        

    }

    /**
     * ACTION_DOWN就是手指按下滑块时的动作
     *
     * @param event 手指的按下事件
     * @return 如果touch点落在滑块图标的矩形区域内的话，就返回true，否则返回false
     */
    private boolean handleActionDownEvent(MotionEvent event) {

        boolean ret = false;
        // getHitRect是得到控件的矩形区域
        Rect dragHitRect = new Rect();
        // getHitRect gives the icon's rectangle in its parent's coordinates, which are compared
        // with the event's coordinates in this view; hiding the icon on a hit leaves only the
        // drawn bitmap visible while dragging.
        tv_slider_icon.getHitRect(dragHitRect);
        ret = dragHitRect.contains((int) event.getX(), (int) event.getY());
        isHit = ret;
        if(isHit)
        	tv_slider_icon.setVisibility(View.INVISIBLE);
        return ret;
    }

    
    /**
     * Tests the last clamped corner against each target that was found, and resets the view before
     * sending anything, so the slider is restored whether or not a target was hit.
     */
    private void handleActionUpEvent(MotionEvent event) {
        boolean hit = false;
        boolean hit1 = false;
        boolean hit2 = false;
        boolean hit3 = false;

        //坐标互换：y 为滑块的水平位置，x 为垂直位置
        int y = upXCor;
        int x = upYCor;
        
        // A target counts as hit when the corner is within 70 pixels of its left or right edge and
        // within 70 of its top or bottom edge; a target missing from the layout stays null and
        // never hits. Example: a target spanning x 300 to 380 and y 100 to 180 is hit by corner
        // (250, 240), since |250 - 300| = 50 and |240 - 180| = 60.
        int hitRange  = 70;
        //水平位置与图标左右边缘比较，垂直位置与上下边缘比较
        if(call_start!=null)
        {
        	hit = (Math.abs(y - call_start.getLeft())  <= hitRange ||
        	    Math.abs(y - call_start.getRight()) <= hitRange)
        	    && (Math.abs(x - call_start.getTop())  <= hitRange ||
        		  Math.abs(x - call_start.getBottom()) <= hitRange);
        }
        
        if(call_stop != null)
        {
        	hit1 = (Math.abs(y - call_stop.getLeft())  <= hitRange ||
        	    Math.abs(y - call_stop.getRight()) <= hitRange)
        	    && (Math.abs(x - call_stop.getTop())  <= hitRange ||
        		  Math.abs(x - call_stop.getBottom()) <= hitRange);
        }
        
        if(call_record != null)
        {
        	hit2 = (Math.abs(y - call_record.getLeft())  <= hitRange ||
        	    Math.abs(y - call_record.getRight()) <= hitRange)
        	    && (Math.abs(x - call_record.getTop())  <= hitRange ||
        		  Math.abs(x - call_record.getBottom()) <= hitRange);
        }
        
        if(call_stop2 != null)
        {
        	hit3 = (Math.abs(y - call_stop2.getLeft())  <= hitRange ||
        	    Math.abs(y - call_stop2.getRight()) <= hitRange)
        	    && (Math.abs(x - call_stop2.getTop())  <= hitRange ||
        		  Math.abs(x - call_stop2.getBottom()) <= hitRange);
        }
        
        Log.e(TAG, "handleActionUpEvent : x -->" + x + "   y "+y+"           hit == " + hit
        		+ "           hit1 == "+hit1+"          hit2 == "+hit2+"           hit3 == "+hit3);
        if(!(hit||hit1||hit2||hit3))	//如果都没中
        {
        	resetViewState();
        }
        else
        {
        	resetViewState();
        	// One drop can match several targets, and each matching branch sends its own message;
        	// call_stop and call_stop2 both map to MSG_CALL_OFF.
        	if(hit)
        		mainHandler.obtainMessage(MSG_CALL_AUDIO).sendToTarget();	//开启监听
        	if(hit1||hit3)
        		mainHandler.obtainMessage(MSG_CALL_OFF).sendToTarget();	//结束通话
        	if(hit2)
        		mainHandler.obtainMessage(MSG_CALL_ON).sendToTarget();		//接通
        }
    }

    /**
     * 当手指抬起来的时候，恢复原始的view样子，准备给下次使用
     */
    private void resetViewState() {
        // Moving the point back to 10000, showing the icon again and redrawing ends the drag look;
        // isHit is left unchanged.
        mLastMoveX = 10000;
        mLastMovey = 10000;
        tv_slider_icon.setVisibility(View.VISIBLE);
        invalidate();
    }

    /**
     * Vibrates for 200 ms through the system vibrator service.
     */
    private void vibrate() {
        ((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200L);
    }

    /**
     * Must be set before a drop hits a target, because handleActionUpEvent sends through this
     * handler without a null check.
     */
    public void setMainHandler(Handler handler) {
        mainHandler = handler;
    }

}
