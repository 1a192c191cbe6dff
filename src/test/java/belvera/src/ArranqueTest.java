/*
 * Startup tests: loading ends on the main menu with the records store open, and choosing Quit Game
 * (DOWN, then FIRE) takes the midlet out of the emulator.
 */
package belvera.src;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ArranqueTest {
    @Test
    public void laCargaLeeLosRecordsYAbreElMenu() throws Exception {
        BelveRa belvera = Juego.iniciar();
        assertSame(belvera.menu, belvera.display.getCurrent());
        assertNotNull(belvera.tablaRecords);
    }

    @Test
    public void quitGameTerminaLaMidlet() throws Exception {
        BelveRa belvera = Juego.iniciar();
        Juego.pulsar(belvera, Canvas.DOWN, Canvas.FIRE);
        assertNotSame(belvera, MIDletBridge.getCurrentMIDlet());
    }
}
