/*
 * Rule tests that call Nivel directly. A helper takes the level 1 preview from the selection and
 * may swap in a board written as digit rows; the tests then check move and undo codes, how cell
 * values add, what the reader and blanquearNivel produce, and the selection's 1 to 100 bounds.
 */
package belvera.src;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Las reglas en que se apoyan los trabajos: mover, deshacer, el tablero y los límites de nivel. */
public class ReglasTest {
    /** El nivel 1 que crea la selección de nivel, con otro tablero si se dan filas. */
    private static Nivel nivel(String... filas) throws Exception {
        BelveRa belvera = Juego.iniciar();
        Juego.pulsar(belvera, Canvas.FIRE);
        Juego.esperar(belvera, ElegirNivel.class);
        Nivel nivel = belvera.nivel;
        // With rows given, alto and ancho follow them, the width taken from the first row, while
        // puntero_i and puntero_j keep the values read.
        if (filas.length == 0) return nivel;
        nivel.tablero = new int[filas.length][];
        for (int i = 0; i < filas.length; i++) {
            nivel.tablero[i] = new int[filas[i].length()];
            for (int j = 0; j < filas[i].length(); j++) nivel.tablero[i][j] = filas[i].charAt(j) - '0';
        }
        nivel.alto = filas.length;
        nivel.ancho = filas[0].length();
        return nivel;
    }

    @Test
    public void moverDaElCodigoDeCadaDireccionYDeshacerLoRevierte() throws Exception {
        // The pointer 3 sits at (4,4); in each direction come floor 0, then a box 4 two cells
        // away, then a store 2 three away.
        Nivel nivel = nivel(
            "111111111",
            "111121111",
            "111141111",
            "111101111",
            "124030421",
            "111101111",
            "111141111",
            "111121111",
            "111111111");
        int[][] inicial = Juego.copia(nivel.tablero);
        int[][] pasos = {{-1, 0, Nivel.ARRIBA}, {0, -1, Nivel.IZQUIERDA}, {1, 0, Nivel.ABAJO}, {0, 1, Nivel.DERECHA}};
        // A step returns its direction code and a push returns that code plus 4; undoing the push
        // and then the step restores the board and the pointer, and numCajasColocadas drops back,
        // since each direction expects exactly 1.
        for (int[] p : pasos) {
            int paso = nivel.mover(Nivel.PUNTERO, 4, 4, 4 + p[0], 4 + p[1]);
            assertEquals(p[2], paso);
            int empuje = nivel.mover(Nivel.PUNTERO, 4 + p[0], 4 + p[1], 4 + 2 * p[0], 4 + 2 * p[1]);
            assertEquals(p[2] + 4, empuje);
            assertEquals(Nivel.CAJA_ALMACEN, nivel.tablero[4 + 3 * p[0]][4 + 3 * p[1]]);
            assertEquals(Nivel.PUNTERO, nivel.tablero[4 + 2 * p[0]][4 + 2 * p[1]]);
            assertEquals(1, nivel.numCajasColocadas);
            nivel.moverDeshacer(empuje);
            nivel.moverDeshacer(paso);
            assertTrue("undo " + p[2], Arrays.deepEquals(inicial, nivel.tablero));
            assertEquals(4, nivel.puntero_i);
            assertEquals(4, nivel.puntero_j);
        }
    }

    @Test
    public void losValoresSeSumanAlEntrarYSalirDeUnAlmacen() throws Exception {
        // Codes add: a store is 2, the pointer 3 and a box 4, so the pointer on a store shows 5
        // and a box on one shows 6. The first push moves the box from store to store and keeps one
        // placed; the next puts it on floor as 4, leaving none placed.
        Nivel nivel = nivel("1111111", "1326201", "1111111");
        nivel.puntero_j = 1;
        assertEquals(Nivel.DERECHA, nivel.mover(Nivel.PUNTERO, 1, 1, 1, 2));
        assertArrayEquals(new int[] {1, 0, 5, 6, 2, 0, 1}, nivel.tablero[1]);
        assertEquals(Nivel.DERECHA_CAJA, nivel.mover(Nivel.PUNTERO, 1, 2, 1, 3));
        assertArrayEquals(new int[] {1, 0, 2, 5, 6, 0, 1}, nivel.tablero[1]);
        assertEquals(1, nivel.numCajasColocadas);
        assertEquals(Nivel.DERECHA_CAJA, nivel.mover(Nivel.PUNTERO, 1, 3, 1, 4));
        assertArrayEquals(new int[] {1, 0, 2, 2, 5, 4, 1}, nivel.tablero[1]);
        assertEquals(0, nivel.numCajasColocadas);
        assertEquals(Nivel.QUIETO, nivel.mover(Nivel.PUNTERO, 1, 4, 1, 5)); //caja contra el muro
        assertArrayEquals(new int[] {1, 0, 2, 2, 5, 4, 1}, nivel.tablero[1]);
    }

    @Test
    public void elTableroSeLeeYSuExteriorQuedaEnBlanco() throws Exception {
        Nivel leido = nivel();
        assertEquals("Start", leido.nombre);
        assertEquals("BelveRa", leido.autor);
        assertEquals(7, leido.ancho);
        assertEquals(5, leido.alto);
        assertEquals(1, leido.numAlmacenes);
        assertEquals(2, leido.puntero_i);
        assertEquals(2, leido.puntero_j);

        Nivel nivel = nivel("00111", "10301", "00000");
        // The two leading zeros of row 0 and all of row 2 lie outside the walls and become 7; the
        // enclosed zeros of row 1 stay 0.
        nivel.blanquearNivel();
        assertArrayEquals(new int[] {7, 7, 1, 1, 1}, nivel.tablero[0]);
        assertArrayEquals(new int[] {1, 0, 3, 0, 1}, nivel.tablero[1]);
        assertArrayEquals(new int[] {7, 7, 7, 7, 7}, nivel.tablero[2]);
    }

    @Test
    public void laSeleccionNoSaleDe1a100() throws Exception {
        BelveRa belvera = Juego.iniciar();
        Juego.pulsar(belvera, Canvas.FIRE);
        Juego.esperar(belvera, ElegirNivel.class);
        // None of the three ways down takes the level below 1.
        Juego.pulsar(belvera, Canvas.DOWN, Canvas.LEFT, Canvas.FIRE, Canvas.LEFT, Canvas.FIRE); // -1, <, <<
        assertEquals(1, belvera.nivelActual);
        // Focus stops on '>>', whose presses go 1, 11 and so on up to 91; a tenth press would pass
        // 100, so it leaves 91.
        Juego.pulsar(belvera, Canvas.RIGHT, Canvas.RIGHT, Canvas.RIGHT, Canvas.RIGHT, Canvas.RIGHT); // >>, y no más allá
        for (int i = 0; i < 10; i++) Juego.pulsar(belvera, Canvas.FIRE);
        assertEquals(91, belvera.nivelActual);
        Juego.pulsar(belvera, Canvas.LEFT);
        // Ten presses of the option left of '>>' end at 100 and not beyond; the last keys lower it
        // by ten, to 90.
        for (int i = 0; i < 10; i++) Juego.pulsar(belvera, Canvas.FIRE);
        assertEquals(100, belvera.nivelActual);
        Juego.pulsar(belvera, Canvas.UP, Canvas.LEFT, Canvas.LEFT, Canvas.LEFT, Canvas.FIRE);
        assertEquals(90, belvera.nivelActual);
    }
}
