// Stand-in for the state holder FactoryPools' Poolable gives (a library-internal class of no
// usable public form): b holds whether the instance is back in its pool.
package e.e.a.s.k;

public abstract class d_2 {

    public static class b extends d_2 {
        public volatile boolean a;
    }
}
