/*
 * Holds the editing state of one picture: a selection flag, a Glide cache key, zoom, image and
 * crop matrices, original size, the four corners of the cropped result, where the edited layer was
 * saved, draw and mosaic path stacks, text items keyed by Long, rotation and sampling data. A
 * static map keyed by unit id lets screens look units up through appendRecord and getRecord, and
 * reset recycles the text items before emptying it. snapshotHistory and revertHistory work as a
 * pair: the first copies the three edit collections aside and the second puts copies of them back,
 * so edits made between the two calls can be thrown away.
 */
package com.netease.ntunisdk.piclib.unit;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;

import androidx.collection.ArrayMap;

import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.io.Serializable;
import java.util.Stack;

public class PicUnit implements Serializable {

    /**
     * Static and shared by every unit; each accessor creates it on first use, so callers never
     * find it null.
     */
    private static ArrayMap<String, PicUnit> sUnitRecordMap;

    /**
     * Appending an id that is already present replaces the earlier unit.
     */
    public static void appendRecord(String unitId, PicUnit unit) {
        if (sUnitRecordMap == null) {
            sUnitRecordMap = new ArrayMap<>();
        }
        sUnitRecordMap.put(unitId, unit);
    }

    /**
     * Returns null for an id never appended or one dropped by reset.
     */
    public static PicUnit getRecord(String unitId) {
        if (sUnitRecordMap == null) {
            sUnitRecordMap = new ArrayMap<>();
        }
        return sUnitRecordMap.get(unitId);
    }

    public static void reset() {
        if (sUnitRecordMap == null) {
            sUnitRecordMap = new ArrayMap<>();
        }
        for (PicUnit picUnit : sUnitRecordMap.values()) {
            // Units whose text map was never set have null here and are skipped, as are null
            // entries inside a map.
            if (picUnit.getTextEditMap() != null) {
                for (TextUnit textUnit : picUnit.getTextEditMap().values()) {
                    if (textUnit != null) {
                        textUnit.recycle();
                    }
                }
            }
        }
        // Cleared only after recycling, so getRecord returns null for every id until units are
        // appended again.
        sUnitRecordMap.clear();
    }

    /** 当前图片是否被选中 **/
    private boolean isChooseed;

    /** 图片的TimeStamp **/
    private ObjectKey timeStamp;

    public boolean isChooseed() {
        return isChooseed;
    }

    public void setChooseed(boolean choosed) {
        isChooseed = choosed;
    }

    public ObjectKey getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(ObjectKey timeStamp) {
        this.timeStamp = timeStamp;
    }

    /** 放大或缩小倍数 **/
    private float picScale;

    /** 矩阵matrix **/
    private Matrix mImageMatrix;
    private Matrix mCropMatrix;
    private Matrix mCropResetMatrix;

    /** 原始图的宽高 **/
    private float mOriImageWidth;
    private float mOriImageHeight;

    /** 裁剪完成之后生成的图片的四个顶点 **/
    private PointF leftTopForFinish;
    private PointF rightTopForFinish;
    private PointF leftBottomForFinish;
    private PointF rightBottomForFinish;

    /** 薄膜层保存图片路径 **/
    private File saveImagePath;

    /** 薄膜层保存图片Uri路径 **/
    private Uri saveImageUri;

    /** 蒙层history List **/
    private Stack<PaintPathUnit> drawHistory;
    /**
     * The pre fields are filled only by snapshotHistory and read only by revertHistory.
     */
    private Stack<PaintPathUnit> mosaicHistory;
    private Stack<PaintPathUnit> preDrawHistory;
    private Stack<PaintPathUnit> preMosaicHistory;

    /** 文字模块history List **/
    private ArrayMap<Long, TextUnit> textEditMap;
    private ArrayMap<Long, TextUnit> preTextEditMap;

    /** 图片的角度 **/
    private int picAngle;
    /** 原始图缩放大小 **/
    private int sampleSize = 1;
    private Uri sampleUri;

    /**
     * 素材上的雪花内容
     */
    private Uri mosaicUri;

    public float getPicScale() {
        return picScale;
    }

    public void setPicScale(float picScale) {
        this.picScale = picScale;
    }

    public Matrix getmCropResetMatrix() {
        return mCropResetMatrix;
    }

    public void setmCropResetMatrix(Matrix mCropResetMatrix) {
        this.mCropResetMatrix = mCropResetMatrix;
    }

    public File getSaveImagePath() {
        return saveImagePath;
    }

    public void setSaveImagePath(File saveImagePath) {
        this.saveImagePath = saveImagePath;
    }

    public Uri getSaveImageUri() {
        return saveImageUri;
    }

    public void setSaveImageUri(Uri saveImageUri) {
        this.saveImageUri = saveImageUri;
    }

    public float getOriImageWidth() {
        return mOriImageWidth;
    }

    public void setOriImageWidth(float mOriImageWidth) {
        this.mOriImageWidth = mOriImageWidth;
    }

    public float getOriImageHeight() {
        return mOriImageHeight;
    }

    public void setOriImageHeight(float mOriImageHeight) {
        this.mOriImageHeight = mOriImageHeight;
    }

    public PointF getLeftTopForFinish() {
        return leftTopForFinish;
    }

    public void setLeftTopForFinish(PointF leftTopForFinish) {
        this.leftTopForFinish = leftTopForFinish;
    }

    public PointF getRightTopForFinish() {
        return rightTopForFinish;
    }

    public void setRightTopForFinish(PointF rightTopForFinish) {
        this.rightTopForFinish = rightTopForFinish;
    }

    public PointF getLeftBottomForFinish() {
        return leftBottomForFinish;
    }

    public void setLeftBottomForFinish(PointF leftBottomForFinish) {
        this.leftBottomForFinish = leftBottomForFinish;
    }

    public PointF getRightBottomForFinish() {
        return rightBottomForFinish;
    }

    public void setRightBottomForFinish(PointF rightBottomForFinish) {
        this.rightBottomForFinish = rightBottomForFinish;
    }

    public Matrix getmImageMatrix() {
        return mImageMatrix;
    }

    public void setmImageMatrix(Matrix mImageMatrix) {
        this.mImageMatrix = mImageMatrix;
    }

    public Matrix getmCropMatrix() {
        return mCropMatrix;
    }

    public void setmCropMatrix(Matrix mCropMatrix) {
        this.mCropMatrix = mCropMatrix;
    }

    public Stack<PaintPathUnit> getDrawHistory() {
        return drawHistory;
    }

    public void setDrawHistory(Stack<PaintPathUnit> drawHistory) {
        this.drawHistory = drawHistory;
    }

    public Stack<PaintPathUnit> getMosaicHistory() {
        return mosaicHistory;
    }

    public void setMosaicHistory(Stack<PaintPathUnit> mosaicHistory) {
        this.mosaicHistory = mosaicHistory;
    }

    public ArrayMap<Long, TextUnit> getTextEditMap() {
        return textEditMap;
    }

    public void setTextEditMap(ArrayMap<Long, TextUnit> textEditMap) {
        this.textEditMap = textEditMap;
    }

    public int getPicAngle() {
        return picAngle;
    }

    public void setPicAngle(int picAngle) {
        this.picAngle = picAngle;
    }

    /**
     * Returns 1 until setSampleSize is called.
     */
    public int getSampleSize() {
        return sampleSize;
    }

    public void setSampleSize(int sampleSize) {
        this.sampleSize = sampleSize;
    }

    public Uri getSampleUri() {
        return sampleUri;
    }

    public void setSampleUri(Uri sampleUri) {
        this.sampleUri = sampleUri;
    }

    public Uri getMosaicUri() {
        return mosaicUri;
    }

    public void setMosaicUri(Uri mosaicUri) {
        this.mosaicUri = mosaicUri;
    }

    /**
     * Stack.clone and the ArrayMap copy constructor copy the containers but not their elements, so
     * pushes, pops and removals on the live collections leave the snapshot unchanged, while
     * changes made inside a PaintPathUnit or TextUnit show in both. A null live collection gives a
     * null snapshot. Example: with drawHistory [a, b], this call sets preDrawHistory to [a, b]; a
     * later push of c makes drawHistory [a, b, c] and the snapshot stays [a, b].
     */
    public void snapshotHistory() {
        if (drawHistory != null) {
            this.preDrawHistory = (Stack<PaintPathUnit>) drawHistory.clone();
        } else {
            this.preDrawHistory = null;
        }
        if (mosaicHistory != null) {
            this.preMosaicHistory = (Stack<PaintPathUnit>) mosaicHistory.clone();
        } else {
            this.preMosaicHistory = null;
        }
        if (textEditMap != null) {
            this.preTextEditMap = new ArrayMap<>(textEditMap);
        } else {
            this.preTextEditMap = null;
        }
    }

    /**
     * The old live collections are emptied before being replaced, so any code still holding a
     * reference from getDrawHistory, getMosaicHistory or getTextEditMap sees them empty; the
     * snapshot is a separate container and is not touched. Without an earlier snapshotHistory call
     * all three pre fields are null, so the live fields become null too.
     */
    public void revertHistory() {
        if (drawHistory != null) {
            drawHistory.clear();
        }
        // Copies of the snapshot are restored, so further edits leave it intact for a second
        // revert.
        drawHistory = preDrawHistory != null ? (Stack<PaintPathUnit>) preDrawHistory.clone() : null;
        if (mosaicHistory != null) {
            mosaicHistory.clear();
        }
        mosaicHistory = preMosaicHistory != null ? (Stack<PaintPathUnit>) preMosaicHistory.clone() : null;
        if (textEditMap != null) {
            textEditMap.clear();
        }
        // The restored map is a fresh container holding the same TextUnit objects as
        // preTextEditMap.
        textEditMap = preTextEditMap != null ? new ArrayMap<>(preTextEditMap) : null;
    }

}
