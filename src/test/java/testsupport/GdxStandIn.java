/*
 * Sets up libGDX's static Gdx fields for tests without EGL: native libraries really load, while
 * GL, graphics, app and input are proxies. GL hands out id 1 and reports every compile and link as
 * successful, graphics reports a fixed size and frame time, and input keeps whatever processor the
 * code installs, so tests can send it touches. stub gives every proxy zero values where its
 * handler returns null.
 */
package testsupport;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

/** libGDX without EGL: real natives, a GL20 that only hands out ids and reports success, fixed-size graphics. */
public final class GdxStandIn {
    /**
     * Set when the code under test calls setInputProcessor; it stays null until then.
     */
    public static InputProcessor input;

    public static void install(int width, int height, float deltaTime) {
        GdxNativesLoader.load();
        Gdx.gl = Gdx.gl20 = stub(GL20.class, (p, m, a) -> {
            String name = m.getName();
            // Every created shader, program, buffer or texture gets id 1.
            if (name.startsWith("glCreate") || name.startsWith("glGen")) return 1;
            // Writes GL_TRUE into the first slot of the IntBuffer passed as the third argument, so
            // status checks after compiling and linking pass.
            if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) ((IntBuffer) a[2]).put(0, GL20.GL_TRUE);
            return null;
        });
        Gdx.graphics = stub(Graphics.class, (p, m, a) -> switch (m.getName()) {
            case "getWidth" -> width;
            case "getHeight" -> height;
            case "getDeltaTime" -> deltaTime;
            default -> null;
        });
        Gdx.app = stub(Application.class, (p, m, a) -> null);
        // The assignment stores the processor and also returns it as the call's answer.
        Gdx.input = stub(Input.class, (p, m, a) -> m.getName().equals("setInputProcessor") ? input = (InputProcessor) a[0] : null);
    }

    /** Answers null with the zero value of the return type ("" for strings); equals is identity. */
    static <T> T stub(Class<T> type, InvocationHandler answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            Class<?> r = m.getReturnType();
            // equals is decided by identity, so a proxy equals only itself.
            Object value = m.getName().equals("equals") ? (Object) (p == a[0]) : answers.invoke(p, m, a);
            if (value != null || r == void.class) return value;
            // Array.newInstance makes a one-element array of the primitive type, and its first
            // element is that type's zero value, for example 0 or false.
            return r == String.class ? "" : r.isPrimitive() ? Array.get(Array.newInstance(r, 1), 0) : null;
        }));
    }
}
