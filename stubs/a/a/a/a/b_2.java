package a.a.a.a;

/** Stands in for the blur library's options: a width, b height of the result, c blur radius in pixels. */
public class b_2 {
    public int a;
    public int b;
    public int c;
}
