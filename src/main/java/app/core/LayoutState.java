/*
 * Holds a fixed table of twelve state handlers and a large set of public int fields. Each handler
 * is built with a reference to this same instance, so the handlers and any outside caller share
 * one mutable object through its public fields. No method here reads or writes those fields, so
 * every change comes from code holding the reference. Each field starts at zero and keeps that
 * value until something assigns it.
 */
package app.core;

public final class LayoutState {
    /**
     * The array is built by a field initializer, so every handler receives this while the object
     * is still under construction, when all the int fields are zero. Entries are addressed by
     * position. Two entries share the LayoutStateHandler class and differ only in the 0 or 1
     * passed in. The final modifier fixes the array reference, not its elements, so callers can
     * still replace them.
     */
    public final StateHandler[] handlers = new StateHandler[]{
            new LayoutStateHandler(this, 0),
            new BoundHandler(this, 18),
            new BoundAction(this, 11),
            new BoundCallback(this, 22),
            new BoundListener(this, 25),
            new LayoutStateObserver(this),
            new BoundOperation(this, 22),
            new BoundTask(this, 18),
            new BoundInvoker(this, 18),
            new LayoutStateHandler(this, 1),
            new BoundRunner(this, 15),
            new BoundObserver(this, 23)
    };

    /**
     * Groups A through J each have four slot and field pairs: a bare pair, then pairs suffixed 0,
     * 1 and 2.
     */
    public int slotA;
    public int fieldA;
    public int slotA0;
    public int fieldA0;
    public int slotA1;
    public int fieldA1;
    public int slotA2;
    public int fieldA2;

    public int slotB;
    public int fieldB;
    public int slotB0;
    public int fieldB0;
    public int slotB1;
    public int fieldB1;
    public int slotB2;
    public int fieldB2;

    public int slotC;
    public int fieldC;
    public int slotC0;
    public int fieldC0;
    public int slotC1;
    public int fieldC1;
    public int slotC2;
    public int fieldC2;

    public int slotD;
    public int fieldD;
    public int slotD0;
    public int fieldD0;
    public int slotD1;
    public int fieldD1;
    public int slotD2;
    public int fieldD2;

    public int slotE;
    public int fieldE;
    public int slotE0;
    public int fieldE0;
    public int slotE1;
    public int fieldE1;
    public int slotE2;
    public int fieldE2;

    public int slotF;
    public int fieldF;
    public int slotF0;
    public int fieldF0;
    public int slotF1;
    public int fieldF1;
    public int slotF2;
    public int fieldF2;

    public int slotG;
    public int fieldG;
    public int slotG0;
    public int fieldG0;
    public int slotG1;
    public int fieldG1;
    public int slotG2;
    public int fieldG2;

    public int slotH;
    public int fieldH;
    public int slotH0;
    public int fieldH0;
    public int slotH1;
    public int fieldH1;
    public int slotH2;
    public int fieldH2;

    public int slotI;
    public int fieldI;
    public int slotI0;
    public int fieldI0;
    public int slotI1;
    public int fieldI1;
    public int slotI2;
    public int fieldI2;

    public int slotJ;
    public int fieldJ;
    public int slotJ0;
    public int fieldJ0;
    public int slotJ1;
    public int fieldJ1;
    public int slotJ2;
    public int fieldJ2;

    /**
     * From group K through Z the last field is absent, so each group ends with a slot suffixed 2
     * and holds seven ints instead of eight.
     */
    public int slotK;
    public int fieldK;
    public int slotK0;
    public int fieldK0;
    public int slotK1;
    public int fieldK1;
    public int slotK2;

    public int slotL;
    public int fieldL;
    public int slotL0;
    public int fieldL0;
    public int slotL1;
    public int fieldL1;
    public int slotL2;

    public int slotM;
    public int fieldM;
    public int slotM0;
    public int fieldM0;
    public int slotM1;
    public int fieldM1;
    public int slotM2;

    public int slotN;
    public int fieldN;
    public int slotN0;
    public int fieldN0;
    public int slotN1;
    public int fieldN1;
    public int slotN2;

    public int slotO;
    public int fieldO;
    public int slotO0;
    public int fieldO0;
    public int slotO1;
    public int fieldO1;
    public int slotO2;

    public int slotP;
    public int fieldP;
    public int slotP0;
    public int fieldP0;
    public int slotP1;
    public int fieldP1;
    public int slotP2;

    public int slotQ;
    public int fieldQ;
    public int slotQ0;
    public int fieldQ0;
    public int slotQ1;
    public int fieldQ1;
    public int slotQ2;

    public int slotR;
    public int fieldR;
    public int slotR0;
    public int fieldR0;
    public int slotR1;
    public int fieldR1;
    public int slotR2;

    public int slotS;
    public int fieldS;
    public int slotS0;
    public int fieldS0;
    public int slotS1;
    public int fieldS1;
    public int slotS2;

    public int slotT;
    public int fieldT;
    public int slotT0;
    public int fieldT0;
    public int slotT1;
    public int fieldT1;
    public int slotT2;

    public int slotU;
    public int fieldU;
    public int slotU0;
    public int fieldU0;
    public int slotU1;
    public int fieldU1;
    public int slotU2;

    public int slotV;
    public int fieldV;
    public int slotV0;
    public int fieldV0;
    public int slotV1;
    public int fieldV1;
    public int slotV2;

    public int slotW;
    public int fieldW;
    public int slotW0;
    public int fieldW0;
    public int slotW1;
    public int fieldW1;
    public int slotW2;

    public int slotX;
    public int fieldX;
    public int slotX0;
    public int fieldX0;
    public int slotX1;
    public int fieldX1;
    public int slotX2;

    public int slotY;
    public int fieldY;
    public int slotY0;
    public int fieldY0;
    public int slotY1;
    public int fieldY1;
    public int slotY2;

    /**
     * Group Z closes the table. Ten groups of eight ints plus sixteen groups of seven gives 80
     * plus 112, or 192 int fields.
     */
    public int slotZ;
    public int fieldZ;
    public int slotZ0;
    public int fieldZ0;
    public int slotZ1;
    public int fieldZ1;
    public int slotZ2;
}
