/*
 * Mirrors or repeats parts of the frame on the GPU by rewriting each fragment's texture coordinate
 * before sampling it. The only uniform the Java side sets is direction. Its location is looked up
 * once the program exists, and the stored value is pushed after initialization and again on every
 * setDirection call. Directions 1 to 4 select a shader branch, and any other value leaves the
 * coordinates unchanged, which gives a plain copy.
 */
package com.syviza.tools.funny.camera.gpuimageClass;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageMirrorFilter extends GPUImageFilter {

    // 1 : Horizontal
    // 2 : Vertical
    public static final int DIRECTION_HORIZONTAL = 1;
    public static final int DIRECTION_VERTICAL = 2;
    /**
     * Values 3 and 4 must stay equal to the literals the shader compares against, because the
     * shader has no other link to these constants.
     */
    public static final int DIRECTION_HORIZONTAL_TWO = 3;
    public static final int DIRECTION_VERTICAL_TWO = 4;

    /**
     * Direction 1 keeps the right half and samples 1 - x on the left, so x 0.2 reads 0.8;
     * direction 2 does the same in y. Direction 3 maps every row into the middle band: y above 0.5
     * reads y - 0.25, otherwise y + 0.25. It flips x on the left when y > 0.5 and on the right
     * otherwise, so (0.2, 0.7) reads (0.8, 0.45). Direction 4 cuts y into four stripes that all
     * read the band 0.25 to 0.75, alternating straight and flipped: 0.1 reads 0.35, 0.4 reads
     * 0.35, 0.6 reads 0.65 and 0.9 reads 0.65.
     */
    public static final String MIRROR_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying vec2 textureCoordinate;\n" +

            "uniform vec2 center;\n" +
            "uniform float radius;\n" +
            "uniform float scale;\n" +
            "uniform float aspectRatio;\n" +
            "uniform int direction;\n" +

            "void main(){\n" +
            "   highp vec2 textureCoordinateToUse = vec2(textureCoordinate.x, (textureCoordinate.y * aspectRatio + 0.5 - 0.5 * aspectRatio));\n" +
            "   highp float dist = distance(center, textureCoordinateToUse);\n" +
            "   textureCoordinateToUse = textureCoordinate;\n" +

            "   if (direction == 1) {\n" +
            "       if (textureCoordinateToUse.x > 0.5) {\n" +
            "           textureCoordinateToUse.x = textureCoordinateToUse.x;\n" +
            "       } else {\n" +
            "           textureCoordinateToUse.x =  1.0 - textureCoordinateToUse.x;\n" +
            "       }\n" +
            "   } else if (direction == 2) {\n" +
            "       if (textureCoordinateToUse.y > 0.5) {\n" +
            "           textureCoordinateToUse.y = textureCoordinateToUse.y;\n" +
            "       } else {\n" +
            "           textureCoordinateToUse.y =  1.0 - textureCoordinateToUse.y;\n" +
            "       }\n" +
            "   } else if (direction == 3) {\n" +
            "       if (textureCoordinateToUse.x > 0.5) {\n" +
            "           if (textureCoordinateToUse.y > 0.5) {\n" +
            "               textureCoordinateToUse.x = textureCoordinateToUse.x;\n" +
            "               textureCoordinateToUse.y = textureCoordinateToUse.y - 0.25;\n" +
            "           } else {\n" +
            "               textureCoordinateToUse.x = 1.0 - textureCoordinateToUse.x;\n" +
            "               textureCoordinateToUse.y = textureCoordinateToUse.y + 0.25;\n" +
            "           }\n" +
            "       } else {\n" +
            "           if (textureCoordinateToUse.y > 0.5) {\n" +
            "               textureCoordinateToUse.x = 1.0 - textureCoordinateToUse.x;\n" +
            "               textureCoordinateToUse.y = textureCoordinateToUse.y - 0.25;\n" +
            "           } else {\n" +
            "               textureCoordinateToUse.x = textureCoordinateToUse.x;\n" +
            "               textureCoordinateToUse.y = textureCoordinateToUse.y + 0.25;\n" +
            "           }\n" +
            "       }\n" +
            "   } else if (direction == 4) {\n" +
            "       if (textureCoordinateToUse.y < 0.25) {\n" +
            "           textureCoordinateToUse.x = textureCoordinateToUse.x;\n" +
            "           textureCoordinateToUse.y = textureCoordinateToUse.y + 0.25;\n" +
            "       } else if (textureCoordinateToUse.y < 0.50) {\n" +
            "           textureCoordinateToUse.x = textureCoordinateToUse.x;\n" +
            "           textureCoordinateToUse.y = textureCoordinateToUse.y * -1.0 + 0.75;\n" +
            "       } else if (textureCoordinateToUse.y < 0.75) {\n" +
            "           textureCoordinateToUse.x = textureCoordinateToUse.x;\n" +
            "           textureCoordinateToUse.y = textureCoordinateToUse.y * -1.0 + 1.25;\n" +
            "       } else {\n" +
            "           textureCoordinateToUse.x = textureCoordinateToUse.x;\n" +
            "           textureCoordinateToUse.y = textureCoordinateToUse.y - 0.25;\n" +
            "       }\n" +
            "   }\n" +

            "   lowp vec4 outputColor = texture2D (inputImageTexture, textureCoordinateToUse);\n" +
            "   gl_FragColor = outputColor;\n" +
            "}\n";

    /**
     * Last requested direction, kept so onInitialized can send it once the uniform location is
     * known.
     */
    private int mDirection;
    private int mDirectionLocation;

    public GPUImageMirrorFilter() {
        this(DIRECTION_HORIZONTAL);
    }

    /**
     * Only stores the direction, because no GL program exists yet; the uniform is sent later from
     * onInitialized.
     */
    public GPUImageMirrorFilter(int direction) {
        super(NO_FILTER_VERTEX_SHADER, MIRROR_FRAGMENT_SHADER);
        mDirection = direction;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Looked up here because getProgram() returns a linked program only after the base onInit
        // has run.
        mDirectionLocation = GLES20.glGetUniformLocation(getProgram(), "direction");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Re-sends the stored direction now that mDirectionLocation is set. The library's
        // setInteger queues the glUniform1i call to run on the GL thread at draw time.
        setDirection(mDirection);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
    }

    public void setDirection(int direction) {
        mDirection = direction;
        setInteger(mDirectionLocation, direction);
    }
}
