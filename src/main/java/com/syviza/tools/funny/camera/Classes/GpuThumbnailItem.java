package com.syviza.tools.funny.camera.Classes;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/** One entry of a filter strip: the thumbnail, its filter and the filter's name. */
public class GpuThumbnailItem {
    public Bitmap image;
    public GPUImageFilter filter;
    public String filterName;
}
