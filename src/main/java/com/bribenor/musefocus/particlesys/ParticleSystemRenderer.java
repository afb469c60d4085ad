package com.bribenor.musefocus.particlesys;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a slowly rising field of soft glowing points over a dark background. A fixed pool of
 * particles is moved by the real time between frames; a particle that reaches the end of its
 * life starts again at the bottom of the screen.
 */
public class ParticleSystemRenderer implements GLSurfaceView.Renderer {
    private static final String TAG = "ParticleSystemRenderer";
    /**
     * The pool size is fixed; every particle is updated and drawn each frame.
     */
    private static final int PARTICLE_COUNT = 300;
    /** Floats per particle in the vertex buffer: x, y and alpha. */
    private static final int FLOATS_PER_PARTICLE = 3;

    /**
     * Dividing x by the aspect maps world x from -aspect..aspect into clip space -1..1, so points
     * keep their place across the width. At 1080 by 1920 the aspect is 0.5625.
     */
    private static final String VERTEX_SHADER =
            "uniform float u_Aspect;\n"
            + "uniform float u_PointSize;\n"
            + "attribute vec3 a_Particle;\n"
            + "varying float v_Alpha;\n"
            + "void main() {\n"
            + "    v_Alpha = a_Particle.z;\n"
            + "    gl_Position = vec4(a_Particle.x / u_Aspect, a_Particle.y, 0.0, 1.0);\n"
            + "    gl_PointSize = u_PointSize;\n"
            + "}\n";

    /**
     * The point sprite's corners are discarded to make a disc; brightness falls from the centre to
     * zero at the rim, times the life left.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying float v_Alpha;\n"
            + "void main() {\n"
            + "    float d = length(gl_PointCoord - vec2(0.5));\n"
            + "    if (d > 0.5) discard;\n"
            + "    float glow = 1.0 - smoothstep(0.0, 0.5, d);\n"
            + "    gl_FragColor = vec4(0.75, 0.85, 1.0, glow * v_Alpha);\n"
            + "}\n";

    private final Random random = new Random();
    // Positions are in world units: x from -aspect to aspect, y from -1 (bottom) to 1 (top).
    private final float[] x = new float[PARTICLE_COUNT];
    private final float[] y = new float[PARTICLE_COUNT];
    private final float[] vx = new float[PARTICLE_COUNT];
    private final float[] vy = new float[PARTICLE_COUNT];
    private final float[] age = new float[PARTICLE_COUNT];
    private final float[] life = new float[PARTICLE_COUNT];
    /**
     * 300 particles × 3 floats × 4 bytes = 3600 bytes, in native byte order as GL reads it.
     */
    private final FloatBuffer vertexBuffer = ByteBuffer
            .allocateDirect(PARTICLE_COUNT * FLOATS_PER_PARTICLE * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();
    private final float pointSize;

    private float aspect = 1f;
    private long lastFrameNanos;
    private int program;
    private int particleHandle;
    private int aspectHandle;
    private int pointSizeHandle;

    public ParticleSystemRenderer(GLSurfaceView view) {
        // 14 density-independent pixels, e.g. 42 pixels at density 3.
        pointSize = 14f * view.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES20.glClearColor(0.02f, 0.02f, 0.06f, 1f);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Additive blending: overlapping points brighten each other, and draw order does not
        // matter.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        program = buildProgram();
        if (program != 0) {
            particleHandle = GLES20.glGetAttribLocation(program, "a_Particle");
            aspectHandle = GLES20.glGetUniformLocation(program, "u_Aspect");
            pointSizeHandle = GLES20.glGetUniformLocation(program, "u_PointSize");
        }
        // Set here so the first frame's dt is not measured from zero.
        lastFrameNanos = System.nanoTime();
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // A zero height would divide by zero, so the aspect falls back to 1.
        aspect = height > 0 ? (float) width / height : 1f;
        // Runs before the first frame too, so this fills the pool over the whole screen.
        for (int i = 0; i < PARTICLE_COUNT; i++) {
            respawn(i, true);
        }
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        long now = System.nanoTime();
        // Capped so a long pause does not make every particle jump or die at once.
        float dt = Math.min((now - lastFrameNanos) / 1e9f, 0.1f);
        lastFrameNanos = now;

        vertexBuffer.position(0);
        for (int i = 0; i < PARTICLE_COUNT; i++) {
            age[i] += dt;
            if (age[i] >= life[i]) {
                // A respawned particle still moves this frame, starting from age 0.
                respawn(i, false);
            }
            x[i] += vx[i] * dt;
            y[i] += vy[i] * dt;
            // Alpha is the life left: 1 when new, near 0 just before respawn.
            vertexBuffer.put(x[i]).put(y[i]).put(1f - age[i] / life[i]);
        }
        vertexBuffer.position(0);

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // The particles are still simulated when the program failed to build; only drawing is
        // skipped.
        if (program == 0) {
            return;
        }
        GLES20.glUseProgram(program);
        GLES20.glUniform1f(aspectHandle, aspect);
        GLES20.glUniform1f(pointSizeHandle, pointSize);
        GLES20.glVertexAttribPointer(particleHandle, FLOATS_PER_PARTICLE, GLES20.GL_FLOAT, false,
                0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(particleHandle);
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, PARTICLE_COUNT);
    }

    /**
     * Gives particle i a new life at the bottom edge, or anywhere on screen with a random age
     * when anywhere is true, so the first frame is already filled.
     */
    private void respawn(int i, boolean anywhere) {
        // Life runs from 4 to 10 seconds.
        life[i] = 4f + random.nextFloat() * 6f;
        age[i] = anywhere ? random.nextFloat() * life[i] : 0f;
        x[i] = (random.nextFloat() * 2f - 1f) * aspect;
        y[i] = anywhere ? random.nextFloat() * 2f - 1f : -1f;
        // x speed is -0.05 to 0.05 and y speed 0.05 to 0.25 units per second upward; at the top
        // speed, crossing the screen height of 2 takes 8 s.
        vx[i] = (random.nextFloat() - 0.5f) * 0.1f;
        vy[i] = 0.05f + random.nextFloat() * 0.2f;
    }

    /** Compiles and links the two shaders; returns 0 if any step fails. */
    private int buildProgram() {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        if (vertexShader == 0 || fragmentShader == 0) {
            // Deleting shader 0 is ignored by GL, so both deletes are fine when only one failed.
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            return 0;
        }
        int id = GLES20.glCreateProgram();
        GLES20.glAttachShader(id, vertexShader);
        GLES20.glAttachShader(id, fragmentShader);
        GLES20.glLinkProgram(id);
        // The linked program keeps the shaders alive until it is deleted itself.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] status = new int[1];
        GLES20.glGetProgramiv(id, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "Program link failed: " + GLES20.glGetProgramInfoLog(id));
            GLES20.glDeleteProgram(id);
            return 0;
        }
        return id;
    }

    private int compileShader(int type, String source) {
        int id = GLES20.glCreateShader(type);
        GLES20.glShaderSource(id, source);
        GLES20.glCompileShader(id);
        int[] status = new int[1];
        GLES20.glGetShaderiv(id, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "Shader compile failed: " + GLES20.glGetShaderInfoLog(id));
            GLES20.glDeleteShader(id);
            return 0;
        }
        return id;
    }
}
