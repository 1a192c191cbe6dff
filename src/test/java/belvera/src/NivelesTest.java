/*
 * Level data checks: browsing with UP shows levels 1 to 100 in belvera.nivel, each at least 3 by
 * 3, with one pointer and one box per store. The level chosen to play has blocks 0 to 7 loaded at
 * the cell size.
 */
package belvera.src;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NivelesTest {
    @Test
    public void laSeleccionMuestraLosNiveles1a100() throws Exception {
        BelveRa belvera = Juego.iniciar();
        Juego.pulsar(belvera, Canvas.FIRE);
        Juego.esperar(belvera, ElegirNivel.class);
        for (int n = 1; n <= 100; n++) {
            Nivel nivel = belvera.nivel;
            assertEquals(n, nivel.nivel);
            // One counter per cell code, 0 to 7; a pointer standing on a store counts under
            // PUNTERO_ALMACEN.
            int[] celdas = new int[8];
            for (int i = 0; i < nivel.alto; i++)
                for (int j = 0; j < nivel.ancho; j++) celdas[nivel.tablero[i][j]]++;
            assertTrue("level " + n, nivel.ancho > 2 && nivel.alto > 2);
            assertEquals("pointers in level " + n, 1, celdas[Nivel.PUNTERO] + celdas[Nivel.PUNTERO_ALMACEN]);
            assertEquals("boxes in level " + n, nivel.numAlmacenes, celdas[Nivel.CAJA] + celdas[Nivel.CAJA_ALMACEN]);
            Juego.pulsar(belvera, Canvas.UP);
        }
        // The last UP, pressed at 100, must leave the level there.
        assertEquals(100, belvera.nivelActual);
    }

    @Test
    public void elegirUnNivelCargaSusBloquesYLoJuega() throws Exception {
        Nivel nivel = Juego.jugar(Juego.iniciar(), 1);
        for (int i = 0; i <= 7; i++) {
            assertNotNull("block " + i, nivel.bloques[i]);
            assertEquals(nivel.ladoCelda, nivel.bloques[i].getWidth());
        }
    }
}
