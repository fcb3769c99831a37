package com.samsung.sdraw;

/** What the canvas reports about one of its objects (stroke, image, text box); the id names the object. */
public class DrawingObject {
    public int id;
}
