/*
 * Hosts the Unity game view inside a FrameLayout this activity builds itself, and on API 28 and
 * later moves that view below the display cutout once the first layout pass has run, filling the
 * gap with a black view. onCreate builds the layout, setupNotchHandling registers a one-shot
 * layout listener, handleDisplayCutout reads the top safe inset and shifts the view, and
 * createNotchMask adds the cover. The activity also forwards new intents to the Firebase messaging
 * service and routes permission and activity results to UnityHelper calls or Unity messages.
 */
package com.unity3d.player;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.firebase.messaging.MessageForwardingService;
import com.mavericks.molasdk.UnityHelper;

/**
 * 扩展 UnityPlayerActivity，适配 Android v28+ 刘海屏
 */
public class LocalActivity extends UnityPlayerActivity {

    private static final String TAG = "LocalActivity";
    
    // 标记是否已经处理过刘海屏
    private boolean isNotchHandled = false;
    // 存储顶部遮罩 View 的引用，方便后续清理
    private View notchMaskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper gets this activity as its context before the layout is rebuilt and before any
        // permission or activity result below can call back into it.
        UnityHelper.getInstance().SetContext(this);

        // A VmPolicy built with no detect or penalty options replaces any VM policy already set
        // with one that reports nothing.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // 获取 Unity player 实例
        UnityPlayer unityPlayer = mUnityPlayer;
        
        // 创建根 FrameLayout 容器
        FrameLayout rootLayout = new FrameLayout(this);
        
        // 设置根布局为 Activity 的内容
        setContentView(rootLayout);
        
        // 获取 Unity Player 的 View
        View unityView = unityPlayer.getView();
        
        // 确保 Unity View 没有之前的父容器
        if (unityView.getParent() != null) {
            ((FrameLayout) unityView.getParent()).removeView(unityView);
        }
        
        // 创建 Unity View 的布局参数（填充整个容器）
        FrameLayout.LayoutParams unityParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        
        // 将 Unity View 添加到根布局
        rootLayout.addView(unityView, unityParams);
        
        // 延迟处理刘海屏适配，确保在 View 测量完成后执行
        setupNotchHandling(rootLayout, unityView, unityParams);
    }
    
    /**
     * 设置刘海屏适配
     * 使用 ViewTreeObserver 确保在 View 布局完成后获取 WindowInsets
     */
    private void setupNotchHandling(FrameLayout rootLayout, View unityView, FrameLayout.LayoutParams unityParams) {
        // 仅在 Android P (Android 9.0, API 28) 及以上版本处理刘海屏
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // Returning here means no listener is registered, so isNotchHandled stays false and no
            // mask is ever added on older versions.
            Log.d(TAG, "Android 版本低于 P，跳过刘海屏处理");
            return;
        }
        
        // 使用 ViewTreeObserver 监听布局完成事件
        unityView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 移除监听器，避免重复调用
                unityView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                
                // The listener is removed before this try, so a failure is logged once and the
                // adjustment is not retried on later layout passes.
                try {
                    // 执行刘海屏适配
                    handleDisplayCutout(rootLayout, unityView, unityParams);
                } catch (Exception e) {
                    // 捕获异常，避免崩溃
                    Log.e(TAG, "处理刘海屏时发生错误: " + e.getMessage(), e);
                }
            }
        });
    }
    
    /**
     * 处理刘海屏（DisplayCutout）
     * 检测是否存在刘海屏，如果存在则调整布局，将画面下移并添加黑色遮罩
     */
    private void handleDisplayCutout(FrameLayout rootLayout, View unityView, FrameLayout.LayoutParams unityParams) {
        // 如果已经处理过，直接返回
        if (isNotchHandled) {
            // This guard keeps the margin and the mask from being applied twice if the method is
            // reached again.
            return;
        }
        
        // 获取 WindowInsets（窗口边距信息）
        WindowInsets windowInsets = unityView.getRootWindowInsets();
        // getRootWindowInsets gives null when the view is not attached to a window; since the
        // listener is already gone, the notch is then left unhandled.
        if (windowInsets == null) {
            Log.w(TAG, "无法获取 WindowInsets");
            return;
        }
        
        // 获取 DisplayCutout（刘海屏信息）
        DisplayCutout displayCutout = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            displayCutout = windowInsets.getDisplayCutout();
        }
        
        // A null cutout means the window reports no cutout, so the view keeps its full-screen
        // placement.
        if (displayCutout == null) {
            Log.d(TAG, "设备没有刘海屏");
            return;
        }
        
        // 获取顶部安全区域高度（刘海屏/挖孔屏的高度）
        int safeInsetTop = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            safeInsetTop = displayCutout.getSafeInsetTop();
        }
        
        // A cutout that does not reach the top edge, such as one on the side in landscape, gives a
        // top inset of 0 and needs no shift.
        if (safeInsetTop <= 0) {
            Log.d(TAG, "顶部安全区域为 0，无需处理");
            return;
        }
        
        Log.d(TAG, "检测到刘海屏，顶部安全区域高度: " + safeInsetTop + "px");
        
        // 调整 Unity View 的位置，将其向下移动 safeInsetTop 像素
        unityParams.topMargin = safeInsetTop;
        // With a 2400px-tall root and an inset of 88, the MATCH_PARENT view now starts at y=88 and
        // is 2312px tall, because FrameLayout subtracts margins from a match-parent child.
        unityView.setLayoutParams(unityParams);
        
        // 创建并添加顶部黑色遮罩，遮住避让区域
        createNotchMask(rootLayout, safeInsetTop);
        
        // 标记已处理
        isNotchHandled = true;
    }
    
    /**
     * 创建顶部黑色遮罩
     * 在顶部安全区域添加一个黑色 View，完全盖住刘海区域
     */
    private void createNotchMask(FrameLayout rootLayout, int height) {
        // 如果已经存在遮罩，先移除
        if (notchMaskView != null) {
            // Removing the old view first keeps at most one mask in the root layout.
            rootLayout.removeView(notchMaskView);
        }
        
        // 创建黑色遮罩 View
        notchMaskView = new View(this);
        // The view is added after the Unity view, so FrameLayout draws it on top, covering rows 0
        // to height-1 that the shifted game view no longer fills.
        notchMaskView.setBackgroundColor(Color.BLACK);
        
        // 设置遮罩的布局参数（宽度填充父容器，高度为 safeInsetTop）
        FrameLayout.LayoutParams maskParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                height
        );
        // 遮罩位于顶部（topMargin = 0）
        maskParams.topMargin = 0;
        
        // 将遮罩添加到根布局，确保在 Unity View 之上
        rootLayout.addView(notchMaskView, maskParams);
        
        Log.d(TAG, "已创建刘海屏遮罩，高度: " + height + "px");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 将新的 Intent 转发给 Firebase 消息服务
        Intent dispatch = new Intent(this, MessageForwardingService.class);
        // The intent is rewritten with the messaging RECEIVE action and carries the incoming
        // extras and data, so a notification tap's payload reaches the Firebase service; setIntent
        // is not called, so getIntent still returns the launch intent.
        dispatch.setAction("com.google.android.c2dm.intent.RECEIVE");
        dispatch.putExtras(intent);
        dispatch.setData(intent.getData());
        MessageForwardingService.enqueueWork(this, dispatch);
    }

    /**
     * The three lifecycle overrides only call the base class.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == UnityHelper.REQUEST_SAVE_IMAGE) {
            // This branch checks the storage permission directly instead of reading grantResults,
            // so the result reflects the permission's current state.
            boolean isGranted = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            // On denial the helper is notified first, and then Unity still gets a "false" save
            // callback and a toast in the else branch below.
            if (!isGranted) {
                UnityHelper.PermissionDined(this);
            }

            if (isGranted) {
                UnityHelper.getInstance().SaveImage();
            }else {
                UnityPlayer.UnitySendMessage("UnityNativeInterface", "OnPhotoSaveCallback", "false");
                Toast toast = Toast.makeText(this, "Sorry，Image  save failed", Toast.LENGTH_SHORT);
                toast.show();
            }
        }

        if(requestCode == 123){
            // An empty grantResults array, as when the request is interrupted, counts as denied
            // here and in the checks that follow.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                UnityHelper.getInstance().SaveImage();
            } else {
                UnityPlayer.UnitySendMessage("UnityNativeInterface", "OnPhotoSaveCallback", "false");
                Toast toast = Toast.makeText(this, "Sorry，Image  save failed", Toast.LENGTH_SHORT);
                toast.show();
            }
        }

        // Unlike the save branches, no toast or Unity message is sent here; the helper decides
        // what to do with the outcome.
        if(requestCode == 321){
            // Both outcomes are passed to the helper as a boolean.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                UnityHelper.getInstance().UnityOpenCamera(true);
            }else {
                UnityHelper.getInstance().UnityOpenCamera(false);
            }
        }

        // A denial for this code is ignored: nothing is sent to Unity or the helper.
        if(requestCode == 132 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            UnityHelper.getInstance().PickFromGallery(this);
        }

        if(requestCode == 1321)
        {
            boolean isGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // The helper receives the grant outcome for this code whichever way it went.
            UnityHelper.getInstance().PhotoRequestEnd(isGranted);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Results other than RESULT_OK skip the switch, so the request code is only looked up for
        // successful returns.
        if(resultCode == RESULT_OK){
            // The request code is used as an ordinal into RequestMode, so code 0 maps to the first
            // constant; a code outside the array's range throws ArrayIndexOutOfBoundsException.
            switch (UnityHelper.RequestMode.values()[requestCode])
            {
                case AddFeedbackItem:
                    Uri uri = data.getData();
                    if(uri != null){
                        String path = UnityHelper.getInstance().getFilePathFromUri(uri);
                        // A null path means the URI could not be resolved to a file, and no image
                        // is selected.
                        if (path != null) {
                            UnityHelper.getInstance().SelectImage(path);
                        }
                    }
                    break;
            }
        }
    }
}
