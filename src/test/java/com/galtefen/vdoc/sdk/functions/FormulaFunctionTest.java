/*
 * Checks formula functions declared through FormulaFunctions.load. It covers the declarations read
 * from /test-functions.xml in start and evaluation by name with default, surplus and wrongly typed
 * arguments. It also loads a declaration naming a class that cannot be found.
 */
package com.galtefen.vdoc.sdk.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.galtefen.vdoc.TestServer;
import com.galtefen.vdoc.core.exceptions.VDocException;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The formula functions (034) declared at start and in a declaration of the tests.
 */
public class FormulaFunctionTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.get();
		FormulaFunctions.load(FormulaFunctionTest.class.getResourceAsStream("/test-functions.xml"));
	}

	@Test
	void declaredFunctionTakesDefaultsAndPacksVarargs() {
		// The English syntax shows decimals as optional. Called with one argument, Round uses its
		// default and 2.5 gives 3; 2.345 to 2 places gives 2.35.
		assertEquals("@Round(value; [decimals])", FormulaFunctions.getFunction("Round").getSyntax("en", true));
		assertEquals(new BigDecimal("3"), FormulaFunctions.evaluate("@Round(2.5)", null));
		assertEquals(new BigDecimal("2.35"), FormulaFunctions.evaluate("@Round(2.345; 2)", null));
		assertEquals(3007.5, FormulaFunctions.evaluate("@Max(1; 7.5; 2)", null));
		// Max accepts any count of arguments, none included, which gives 0.0.
		assertEquals(0.0, FormulaFunctions.evaluate("@Max()", null));
	}

	@Test
	void badArgumentsAndMissingClassAreRefused() {
		// The semicolon sits inside quotes, so this is one string argument, refused by type with
		// the parameter name value first.
		VDocException badType = assertThrows(VDocException.class, () -> FormulaFunctions.evaluate("@Round(\"two; three\")", null));
		assertEquals("LG_FORMULA_FUNCTION_BAD_PARAMETER_TYPE", badType.getMessage());
		assertEquals("value", badType.getParameters()[0]);
		// Three arguments exceed Round's two and are refused by count.
		assertEquals("LG_FORMULA_FUNCTION_BAD_NUMBER_PARAMETER",
				assertThrows(VDocException.class, () -> FormulaFunctions.evaluate("@Round(1; 2; 3)", null)).getMessage());
		String missing = "<functions><function name=\"Gone\" class=\"com.galtefen.Gone\"/></functions>";
		// A declaration of a class absent from the classpath fails at load, naming the class as
		// its first parameter.
		VDocException notFound = assertThrows(VDocException.class,
				() -> FormulaFunctions.load(new ByteArrayInputStream(missing.getBytes(StandardCharsets.UTF_8))));
		assertEquals("LG_FORMULA_FUNCTION_ERROR_FUNCTION_CLASS_NOT_FOUND", notFound.getMessage());
		assertEquals("com.galtefen.Gone", notFound.getParameters()[0]);
	}
}
