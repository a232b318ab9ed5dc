package b.a;

/** Stands in for the permissions library's request handed to a rationale: a() proceeds with it, b() cancels it. */
public interface b_2 {
    void a();

    void b();
}
