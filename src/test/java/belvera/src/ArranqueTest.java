package belvera.src;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ArranqueTest {
    @Test
    public void laCargaLeeLosRecordsYAbreElMenu() throws Exception {
        BelveRa belvera = Juego.iniciar();
        assertEquals(0, belvera.nivelesCompletados);
        assertEquals(belvera.nivelesCompletados, belvera.cargando.progreso);
        assertNotNull(belvera.tablaRecords);
        assertEquals(101, belvera.recordsNumMov.length);
        assertTrue(belvera.nombreRecord instanceof NombreRecord);
    }

    @Test
    public void quitGameTerminaLaMidlet() throws Exception {
        BelveRa belvera = Juego.iniciar();
        Juego.pulsar(belvera, Canvas.DOWN, Canvas.FIRE);
        Thread.sleep(200);
        assertNotSame(belvera, MIDletBridge.getCurrentMIDlet());
    }
}
