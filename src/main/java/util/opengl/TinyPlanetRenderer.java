package util.opengl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.elvalia.imagesavelib.ImageUtility;
import com.elvalia.tinyplanetlib.Utility;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Bends a panorama into a little planet. Each output point's angle around the centre picks the
 * panorama's column, and its distance from the centre, through an inverse stereographic
 * projection, picks the row. The texture's pixels, and after a save the planet's pixels, live in
 * one native buffer from libplasma: first the panorama, then the square output.
 */
public class TinyPlanetRenderer implements GLSurfaceView.Renderer {
	private static final String TAG = "TinyPlanetRenderer";

	private static final String VERTEX_SHADER =
			"attribute vec2 aPosition;\n" +
			"varying vec2 vPoint;\n" +
			"void main() {\n" +
			"  vPoint = aPosition;\n" +
			"  gl_Position = vec4(aPosition, 0.0, 1.0);\n" +
			"}\n";

	// Angles are in radians here. The ground, the panorama's bottom row, is at the centre; its columns
	// run clockwise around it, as seen looking down at the ground.
	private static final String FRAGMENT_SHADER =
			"#ifdef GL_FRAGMENT_PRECISION_HIGH\n" +
			"precision highp float;\n" +
			"#else\n" +
			"precision mediump float;\n" +
			"#endif\n" +
			"const float PI = 3.14159265;\n" +
			"uniform sampler2D uTexture;\n" +
			"uniform float uZoom, uRotate, uTilt, uLongitude, uWarp, uTwist, uBulge;\n" +
			"varying vec2 vPoint;\n" +
			"void main() {\n" +
			"  float r = length(vPoint);\n" +
			"  float angle = atan(vPoint.y, vPoint.x) + uRotate + uTwist * PI * r;\n" +
			"  r = pow(r, exp(-uBulge));\n" +
			"  float polar = 2.0 * atan(r / (2.0 * uZoom));\n" +
			"  polar = PI * pow(polar / PI, exp(-0.35 * uWarp));\n" +
			"  vec3 d = vec3(sin(polar) * cos(angle), sin(polar) * sin(angle), -cos(polar));\n" +
			"  d = vec3(d.x, d.y * cos(uTilt) - d.z * sin(uTilt), d.y * sin(uTilt) + d.z * cos(uTilt));\n" +
			"  float column = (atan(d.y, -d.x) + uLongitude) / (2.0 * PI) + 0.5;\n" +
			"  float row = 0.5 - asin(clamp(d.z, -1.0, 1.0)) / PI;\n" +
			"  gl_FragColor = texture2D(uTexture, vec2(fract(column), row));\n" +
			"}\n";

	private static final String[] UNIFORMS =
			{"uZoom", "uRotate", "uTilt", "uLongitude", "uWarp", "uTwist", "uBulge", "uTexture"};

	public ByteBuffer texBufferByteBUffer;
	public volatile boolean saveImageFlag = false;
	/** zoom, rotate, latitude, longitude, warp, twist, bulge, as setParameters takes them */
	public float[] parameters = {0.4f, 0.0f, 90.0f, 0.0f, 0.0f, 0.0f, 0.0f};

	Activity activity;
	String imagePath;
	int maxSize;
	int sizeOption;
	boolean blendEdge;

	int imageWidth;
	int imageHeight;
	int outputSize;
	int viewWidth;
	int viewHeight;
	int program;
	/** Locations of UNIFORMS, looked up once the program is linked. */
	int[] uniforms = new int[UNIFORMS.length];
	int position;
	int textureId;
	FloatBuffer quad;

	static native ByteBuffer allocNativeBuffer(int size);

	public static native void freeNativeBuffer(ByteBuffer buffer);

	public TinyPlanetRenderer(Activity activity, String imagePath, int maxSize, int sizeOption, boolean blendEdge) {
		this.activity = activity;
		this.imagePath = imagePath;
		this.maxSize = maxSize;
		this.sizeOption = sizeOption;
		this.blendEdge = blendEdge;
		quad = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		quad.put(new float[] {-1, -1, 1, -1, -1, 1, 1, 1}).position(0);
	}

	/**
	 * Rotate, latitude and longitude in degrees; zoom from 0.1; warp -2..2; twist and bulge -1..1.
	 */
	public synchronized void setParameters(float zoom, float rotate, float latitude, float longitude,
			float warp, float twist, float bulge) {
		parameters = new float[] {zoom, rotate, latitude, longitude, warp, twist, bulge};
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		// A new context after a pause uploads the pixels kept in the buffer again.
		if (texBufferByteBUffer == null) {
			loadPanorama();
		}
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		textureId = ids[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		texBufferByteBUffer.position(0);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, imageWidth, imageHeight, 0,
				GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, texBufferByteBUffer);
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);
		for (int i = 0; i < UNIFORMS.length; i++) {
			uniforms[i] = GLES20.glGetUniformLocation(program, UNIFORMS[i]);
		}
		position = GLES20.glGetAttribLocation(program, "aPosition");
	}

	void loadPanorama() {
		// Every OpenGL ES 2.0 device reports a size here; the start value stays only without one.
		int[] maxTextureSize = {2048};
		GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
		Bitmap bitmap = Utility.getRotatedBitmap(imagePath, maxSize, sizeOption, maxTextureSize[0]);
		if (blendEdge) {
			bitmap = Utility.crossFeather(bitmap);
		}
		imageWidth = bitmap.getWidth();
		imageHeight = bitmap.getHeight();
		outputSize = Math.min(imageWidth, imageHeight);
		texBufferByteBUffer = allocNativeBuffer(4 * (imageWidth * imageHeight + outputSize * outputSize));
		bitmap.copyPixelsToBuffer(texBufferByteBUffer);
		bitmap.recycle();
	}

	private int compileShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] == 0) {
			Log.e(TAG, "shader: " + GLES20.glGetShaderInfoLog(shader));
		}
		return shader;
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		viewWidth = width;
		viewHeight = height;
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 unused) {
		GLES20.glClearColor(0, 0, 0, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		drawPlanet();
	}

	private void drawPlanet() {
		float[] p;
		synchronized (this) {
			p = parameters;
		}
		GLES20.glUseProgram(program);
		GLES20.glUniform1f(uniforms[0], p[0]);
		GLES20.glUniform1f(uniforms[1], (float) Math.toRadians(p[1]));
		// Latitude 90 looks straight down at the ground; less tilts the view towards the horizon.
		GLES20.glUniform1f(uniforms[2], (float) Math.toRadians(90 - p[2]));
		GLES20.glUniform1f(uniforms[3], (float) Math.toRadians(p[3]));
		GLES20.glUniform1f(uniforms[4], p[4]);
		GLES20.glUniform1f(uniforms[5], p[5]);
		GLES20.glUniform1f(uniforms[6], p[6]);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glUniform1i(uniforms[7], 0);
		GLES20.glEnableVertexAttribArray(position);
		GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, quad);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	/** The square output's part of the native buffer. */
	private ByteBuffer outputPixels() {
		ByteBuffer buffer = texBufferByteBUffer.duplicate();
		buffer.position(4 * imageWidth * imageHeight);
		return buffer.slice();
	}

	/**
	 * Runs on the GL thread: draws the planet at the output size into an off-screen frame, reads
	 * it into the buffer, then hands the save to the activity on its UI thread.
	 */
	public void getPixels(final int mode) {
		int[] frame = new int[1];
		int[] target = new int[1];
		GLES20.glGenTextures(1, target, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, target[0]);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, outputSize, outputSize, 0,
				GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		GLES20.glGenFramebuffers(1, frame, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frame[0]);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
				GLES20.GL_TEXTURE_2D, target[0], 0);
		GLES20.glViewport(0, 0, outputSize, outputSize);
		drawPlanet();
		GLES20.glReadPixels(0, 0, outputSize, outputSize, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, outputPixels());
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glDeleteFramebuffers(1, frame, 0);
		GLES20.glDeleteTextures(1, target, 0);
		GLES20.glViewport(0, 0, viewWidth, viewHeight);
		saveImageFlag = false;

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity instanceof com.elvalia.tinyplanetlib.TinyPlanetActivity) {
					((com.elvalia.tinyplanetlib.TinyPlanetActivity) activity).startSaveImageTask(mode);
				} else if (activity instanceof com.elvalia.tinyplanet.TinyPlanetActivity) {
					((com.elvalia.tinyplanet.TinyPlanetActivity) activity).startSaveImageTask(mode);
				}
			}
		});
	}

	/**
	 * Writes the pixels that getPixels read, turned upright (GL reads bottom row first), as a
	 * JPEG in the save folder, whatever the mode, and returns its path, or null when it fails. The
	 * name has milliseconds, so that a crop's target, named to the second, never equals it.
	 */
	public String saveImage(int mode) {
		Bitmap bitmap = Bitmap.createBitmap(outputSize, outputSize, Bitmap.Config.ARGB_8888);
		bitmap.copyPixelsFromBuffer(outputPixels());
		Matrix flip = new Matrix();
		flip.preScale(1, -1);
		Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, outputSize, outputSize, flip, false);
		bitmap.recycle();
		String path = ImageUtility.getPrefferredDirectoryPath(activity, false, false, false)
				+ "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + ".jpg";
		try {
			FileOutputStream out = new FileOutputStream(path);
			upright.compress(Bitmap.CompressFormat.JPEG, 95, out);
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "save failed: " + path, e);
			path = null;
		}
		upright.recycle();
		return path;
	}
}
