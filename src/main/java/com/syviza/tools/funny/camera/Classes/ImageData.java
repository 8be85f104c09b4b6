package com.syviza.tools.funny.camera.Classes;

/** A saved picture as My Work lists it. */
public class ImageData {
    public String image_path;
    public String image_name;
    public String createtime;
}
