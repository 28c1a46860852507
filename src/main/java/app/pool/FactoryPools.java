/*
 * Wraps an androidx Pools.Pool so that acquire falls back to a Factory when the pool is empty, and
 * release runs a Resetter before handing the instance back. createPool builds this wrapper over a
 * SimplePool of the given size, using the no-op EMPTY_RESETTER. For Poolable instances, acquire
 * sets field a of the getStateHolder result to false and release sets it to true.
 */
package app.pool;

import android.util.Log;

import androidx.core.util.Pools;

public final class FactoryPools {
    /**
     * No-op resetter that createPool passes in, so instances go back into the pool with their
     * state unchanged.
     */
    public static final Resetter<Object> EMPTY_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(Object obj) {
        }
    };

    public interface Factory<T> {
        T create();
    }

    public interface Poolable {
        e.e.a.s.k.d_2 getStateHolder();
    }

    public interface Resetter<T> {
        void reset(T t);
    }

    public static <T extends Poolable> Pools.Pool<T> createPool(int size, Factory<T> factory) {
        return new ResettingPool(new Pools.SimplePool(size), factory, EMPTY_RESETTER);
    }

    public static final class ResettingPool<T> implements Pools.Pool<T> {
        public final Pools.Pool<T> pool;
        public final Factory<T> factory;
        public final Resetter<T> resetter;

        public ResettingPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        // Takes an instance from the pool, creating one when the pool is empty.
        @Override
        public T acquire() {
            T instance = this.pool.acquire();
            // The underlying pool returns null when it holds nothing, so a new instance is made
            // here; size limits only how many released instances are kept, not how many are
            // created.
            if (instance == null) {
                instance = this.factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + instance.getClass());
                }
            }
            if (instance instanceof Poolable) {
                ((e.e.a.s.k.d_2.b) ((Poolable) instance).getStateHolder()).a = false;
            }
            return instance;
        }

        // Resets the instance and hands it back to the pool.
        @Override
        public boolean release(T t) {
            if (t instanceof Poolable) {
                ((e.e.a.s.k.d_2.b) ((Poolable) t).getStateHolder()).a = true;
            }
            this.resetter.reset(t);
            // Over a SimplePool this returns false once size instances are already held, and the
            // released one is not kept.
            return this.pool.release(t);
        }
    }
}
