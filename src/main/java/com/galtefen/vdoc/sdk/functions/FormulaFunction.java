package com.galtefen.vdoc.sdk.functions;

import com.galtefen.commons.utils.ObjectUtils;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.core.interfaces.InternalProcessModule;
import com.galtefen.vdoc.formula.functions.xml.Argument;
import com.galtefen.vdoc.formula.functions.xml.Function;
import com.galtefen.vdoc.sdk.ModulesFactory;
import com.galtefen.vdp.localization.structures.LocalizationMap;
import com.galtefen.vdp.utils.StringUtils;
import com.galtefen.vdp.workflow.classes.IFormulaContext;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Formula functions can act differently depending on the context in which they are called. Every context inherits from the IFormulaContext interface.
 *
 */
public class FormulaFunction {

  private String name;

  private String label;

  private String description;

  private FormulaFunctionCategory category;

  private String returnTypeLabel;

  private Class<?> clazz;

  private Method executeMethod = null;

  private List<FormulaFunctionArgument> parameters;

  
  
  
  /**
   * Constructor for a formula function
   * 
   * @param formulaFunction the declaration of the function from the xml
   * @throws VDocException
   */
  public FormulaFunction(Function formulaFunction) throws VDocException {
    try {
      this.name = formulaFunction.getName();
      this.label = formulaFunction.getLabel();
      this.description = formulaFunction.getDescription();
      this.clazz = Class.forName(formulaFunction.getClazz());
      this.returnTypeLabel = formulaFunction.getReturnTypeLabel();
      
      initializeParameters(formulaFunction.getArgument());
    } catch (ClassNotFoundException e) {
      // Only the class name is passed to the message, so the cause is not kept.
      throw new VDocException("LG_FORMULA_FUNCTION_ERROR_FUNCTION_CLASS_NOT_FOUND", new String[] {formulaFunction.getClazz()});
    } catch (VDocException ve) {
      // Do not change exception level
      throw ve;
    }

  }

  /**
   * 
   * Initializes the different parameters from the method 'execute'
   * 
   * @param arguments the arguments declared in the xml declaration of the function
   * @throws VDocException
   */
  private void initializeParameters(List<Argument> arguments) throws VDocException {
    // The list is rebuilt from scratch, so arguments are never duplicated if initialization runs
    // again.
    this.parameters = new ArrayList<FormulaFunctionArgument>();

    try {
      // Finds the method 'execute'
      executeMethod = null;
      // The first public method named "execute" is taken, inherited ones included. getMethods()
      // returns methods in no particular order, so the class is expected to declare a single
      // "execute".
      for (Method method : clazz.getMethods()) {
        if (method.getName() != null && method.getName().equals("execute")) {
          this.executeMethod = method;
          break;
        }
      }

      if (executeMethod == null) {
        throw new VDocException("LG_FORMULA_FUNCTION_ERROR_NO_EXECUTE_METHOD", new String[0]);
      }

      // Gets the arguments declared in the xml function declaration
      Map<Integer, Map<String, String>> argumentsValue = new HashMap<Integer, Map<String, String>>();
      if (arguments != null && arguments.size() > 0) {
        for (Argument argument : arguments) {
          Map<String, String> argumentValues = new HashMap<String, String>();

          argumentValues.put("defaultValue", argument.getDefaultValue());
          argumentValues.put("description", argument.getDescription());
          argumentValues.put("label", argument.getLabel());

          // The XML index is matched against the zero-based position of the parameter in
          // "execute". If two arguments share an index, the later one wins.
          argumentsValue.put(argument.getIndex().intValue(), argumentValues);
        }
      }

      // Builds the parameter list
      Integer i = 0;
      int nbParams = executeMethod.getParameterTypes().length;
      for (Class<?> paramType : executeMethod.getParameterTypes()) {
        FormulaFunctionArgument argument = new FormulaFunctionArgument(paramType, this, i);

        // Sets the default value of the argument if it has one
        if (argumentsValue.get(i) != null) {
          Map<String, String> argumentValues = argumentsValue.get(i);

          // A non-numeric text for a numeric parameter makes valueOf throw NumberFormatException.
          // It is reported as LG_FORMULA_FUNCTION_ERROR_INITIALIZE_PARAMETERS.
          argument.setDefaultValue(castDefaultValue(argumentValues.get("defaultValue"), paramType));
          argument.setDescription(argumentValues.get("description"));
          argument.setLabel(argumentValues.get("label"));
        }

        // Handles the case where the parameter is a var args ex: (Object[...] params)
        if (i.intValue() == nbParams - 1) {
          argument.setVarargs(executeMethod.isVarArgs());
        }

        parameters.add(argument);
        i++;
      }
    } catch (VDocException ve) {
      // Do not change exception level
      throw ve;
    } catch (Exception e) {
      throw new VDocException("LG_FORMULA_FUNCTION_ERROR_INITIALIZE_PARAMETERS", new String[0]);
    }
  }

  /**
   * Casts a declared default value in the xml formula into a read-to-use default value
   * 
   * @param value the string representing the default value in the xml
   * @param expectedClazz the class of the attribute awaited by the method 'execute'
   * @return the casted default value
   * @throws VDocException
   */
  private Object castDefaultValue(String value, Class<?> expectedClazz) throws VDocException {
    // A null value means the argument has no default and stays mandatory. A value the expected
    // type already accepts, such as a String, is returned unchanged.
    if (value != null && !expectedClazz.isInstance(value)) {
      // check if type is a numeric one to alter value string
      if (Number.class.isAssignableFrom(expectedClazz) || expectedClazz.equals(int.class) || expectedClazz.equals(float.class) || expectedClazz.equals(double.class) || expectedClazz.equals(long.class) || expectedClazz.equals(BigDecimal.class)) {
        // it's a numeric one
        value = StringUtils.replaceAll(value, ",", ".");
        Number number;
        // initialize an original numeric value
        if (value.indexOf('.') > 0) {
          // it's a floating point one
          number = Double.valueOf(value);
        } else {
          // it's an integer one, we must ensure to handle really big ones
          number = Long.valueOf(value);
        }

        Object object = ObjectUtils.castNumber(number, expectedClazz);
        // If the number cannot be converted to the expected type, control falls through to the
        // boolean checks and ends in LG_FORMULA_FUNCTION_BAD_DEFAULT_VALUE.
        if (object != null) {
          return object;
        }
      }

      if (expectedClazz.equals(Boolean.class)) {
        // Any text other than "true", ignoring case, becomes false.
        return value.equalsIgnoreCase("true") ? Boolean.TRUE : Boolean.FALSE;
      } else if (expectedClazz.equals(boolean.class)) {
        return Boolean.valueOf(value.equalsIgnoreCase("true") ? true : false);
      } else {
        throw new VDocException("LG_FORMULA_FUNCTION_BAD_DEFAULT_VALUE", new String[0]);
      }
    }
    return value;
  }

  /**
   * Cast a List<Object> into an specified array of primitive type or an array of Objects
   * 
   * @param clazz the type of array in which execute will receive its parameters
   * @param list the list of parameters
   * @return an array of the type specified
   */
  private Object castArray(Class<?> clazz, List<Object> list) {
    if (clazz.equals(boolean.class)) {
      boolean[] result = new boolean[list.size()];
      int i = 0;
      // Null entries become false, zero or a space in the primitive arrays. Each non-null entry
      // must already be the exact wrapper type, which castParameterJavaType is relied on to
      // produce; otherwise unboxing throws ClassCastException.
      for (Object o : list) {
        if (o == null)
          o = Boolean.FALSE;
        result[i] = (Boolean) o;
        i++;
        
      }
      return result;
    } else if (clazz.equals(int.class)) {
      int[] result = new int[list.size()];
      int i = 0;
      for (Object o : list) {
        if (o == null)
          o = Float.valueOf(0).intValue();
        result[i] = (Integer) o;
        i++;
      }
      return result;
    } else if (clazz.equals(float.class)) {
      float[] result = new float[list.size()];
      int i = 0;
      for (Object o : list) {
        if (o == null)
          o = Float.valueOf(0).floatValue();
        result[i] = (Float) o;
        i++;
      }
      return result;
    } else if (clazz.equals(double.class)) {
      double[] result = new double[list.size()];
      int i = 0;
      for (Object o : list) {
        if (o == null)
          o = Double.valueOf(0).doubleValue();
        result[i] = (Double) o;
        i++;
      }
      return result;
    } else if (clazz.equals(long.class)) {
      long[] result = new long[list.size()];
      int i = 0;
      for (Object o : list) {
        if (o == null)
          o = Double.valueOf(0).longValue();
        result[i] = (Long) o;
        i++;
      }
      return result;
    } else if (clazz.equals(short.class)) {
      short[] result = new short[list.size()];
      int i = 0;
      for (Object o : list) {
        if (o == null)
          o = Double.valueOf(0).shortValue();
        result[i] = (Short) o;
        i++;
      }
      return result;
    } else if (clazz.equals(byte.class)) {
      byte[] result = new byte[list.size()];
      int i = 0;
      for (Object o : list) {
        if (o == null)
          o = Double.valueOf(0).byteValue();
        result[i] = (Byte) o;
        i++;
      }
      return result;
    } else if (clazz.equals(char.class)) {
      char[] result = new char[list.size()];
      int i = 0;
      for (Object o : list) {
        if (o == null)
          o = Character.valueOf(' ');
        result[i] = (Character) o;
        i++;
      } 
      return result;
    } else {
      return ObjectUtils.castArrayGenerics((Class) clazz, list);
    }
  }

  
  /**
   * Gives the minimum number of parameters that the function needs
   * 
   * @return the minimum number of parameters
   */
  public int minimumNumberOfParameters() {
    int nb = 0;
    // Only the leading arguments without a default count as required; counting stops at the first
    // one with a default. For (a, b = 1, c) the minimum is 1.
    for (FormulaFunctionArgument param : parameters) {
      if (param.getDefaultValue() != null) {
        break;
      } else {
        nb++;
      }
    }
    return nb;
  }
  
  /**
   * Assigns the parameters to the execute method of the current formula function
   * 
   * @param params the parameters to assign
   * @return true if the parameters are correctly assigned, false otherwise
   * @throws VDocException
   */
  public boolean assignParameters(Object... params) throws VDocException {
    //Takes into account the case of a function that doesn't take any parameter
    if (params == null && parameters.size() == 0)
      return true;
    
    // The call is rejected if params is null while arguments are declared, or if the count differs
    // from the declared count, the last argument is not varargs, and the count falls outside
    // [minimumNumberOfParameters(), parameters.size()]. When the last argument is varargs, any
    // count is accepted.
    if ((params == null && parameters.size() > 0) || (params.length != parameters.size() && (parameters.isEmpty() || !parameters.get(parameters.size() - 1).isVarargs()) && (params.length < minimumNumberOfParameters() || params.length > parameters.size()))) {
      throw new VDocException("LG_FORMULA_FUNCTION_BAD_NUMBER_PARAMETER", new String[] { getLabel(getCurrentLanguage()) });
    } else if (params == null) {
      return false;
    }   
    
    // The loop stops at whichever list is shorter. Trailing arguments with no supplied value keep
    // the default set by clearParametersValue().
    for (int i = 0; i < parameters.size() && params.length - 1 >= i; i++) {
      FormulaFunctionArgument param = parameters.get(i);

      // Cases with varargs
      if (param.isVarargs()) {
        // Checks if varargs is the last parameter of the function
        if (parameters.size() - 1 > i) {
          return false;
          // Adds every parameter in an array list as varargs
        } else {
          List<Object> varargparam = new ArrayList<Object>();

          // Adds every objects given to the function to the varargs array
          for (int j = i; j < params.length; j++) {
            if (params[j] instanceof Collection<?>) {
              for (Object object : (Collection<?>) params[j]) {
                varargparam.add(castParameterJavaType(object, param.getClazz().getComponentType(), param.getLabel(getCurrentLanguage())));
              }
            } else {
              varargparam.add(castParameterJavaType(params[j], param.getClazz().getComponentType(), param.getLabel(getCurrentLanguage())));
            }
          }

          // Casts the List<Object> in an array of the component type of the parameter in the execute
          param.setValue(castArray(param.getClazz().getComponentType(), varargparam));// Adds the native type of the parameter
        }
        // Cases without varargs, every parameter is individually assigned to a parameter
      } else {
        param.setValue(castParameterJavaType(params[i], param.getClazz(), param.getLabel(getCurrentLanguage()))); // Adds the native type of the parameter
      }
    }

    return true;
  }

  /**
   * Casts a parameter value into the type expected by the 'execute' method
   * @param value the value to cast
   * @param expectedClazz the expected type
   * @param formulaFunctionArgumentLabel the label of the argument, used in the error message
   * @return the casted value
   * @throws VDocException if the value cannot be cast
   */
  private Object castParameterJavaType(Object value, Class<?> expectedClazz, String formulaFunctionArgumentLabel) throws VDocException {
    try {
      return ObjectUtils.castObject(expectedClazz, value);
    } catch (ClassCastException e) {
      // Only ClassCastException is translated into a localized message naming the argument and the
      // function.
      throw new VDocException("LG_FORMULA_FUNCTION_BAD_PARAMETER_TYPE", new String[] { formulaFunctionArgumentLabel, getLabel(getCurrentLanguage()) });
    }
  }

  /**
   * Resets each parameter value to the default value (or null if there is none)
   */
  private void clearParametersValue() {
    for (FormulaFunctionArgument param : parameters) {
      if(param.getDefaultValue() != null) {
        param.setValue(param.getDefaultValue());
      } else {
        param.setValue(null);
      }
    }
  }
  
  /**
   * Executes and returns the value of a formula. This method uses the 'execute' method implemented in the formula function class implementation.
   * 
   * @param formulaContext the context in which the formula function is called
   * @param params the parameters of the formula function
   * @return the result of the formula function's execution
   * @throws VDocException
   */
  public Object execute(IFormulaContext formulaContext, Object... params) throws VDocException {
    if (executeMethod == null) {
      throw new VDocException("LG_FORMULA_FUNCTION_ERROR_NO_EXECUTE_METHOD", new String[0]);
    }
    
    //Clears the old values of the parameters of the function
    clearParametersValue();
    
    if (assignParameters(params)) {
      // The parameters for the execute method of the formula function
      Object[] executeParams = null;
      if(parameters.size() > 0) {
        executeParams = new Object[parameters.size()];
        
        // Casts a FormulaFunctionParameter into an Object
        int i = 0;
        for (FormulaFunctionArgument functionParameter : parameters) {
          // Tests if the FormulaFunction parameter is varargs
          if (functionParameter.isVarargs() && functionParameter.getValue() == null) {
            executeParams[i] = castArray(functionParameter.getClazz().getComponentType(), new ArrayList<Object>());
          } else {
            executeParams[i] = functionParameter.getValue();
          }
          
          i++;
        }
      }
      
      //Returns the result of the 'execute' method's execution
      try {
        // A fresh instance is created for every call, and initialize(IFormulaContext) runs before
        // "execute". The class therefore needs a public no-argument constructor and a public
        // "initialize" method. A missing one surfaces as LG_FORMULA_FUNCTION_EXECUTION_ERROR.
        Object instance = clazz.newInstance();
        clazz.getMethod("initialize", IFormulaContext.class).invoke(instance,formulaContext);
        return executeMethod.invoke(instance, executeParams);
      } catch (Exception e) {
        // Exceptions thrown inside "execute" or "initialize" arrive wrapped by reflection, so the
        // cause carries the real message.
        Throwable cause = e.getCause() != null ? e.getCause() : e;
        throw new VDocException("LG_FORMULA_FUNCTION_EXECUTION_ERROR", new String[] { cause.getLocalizedMessage() });
      }


    }
    return null;
  }

  /*
   * GETTERS / SETTERS
   */

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getLabel() {
    if (StringUtils.isEmpty(label)) {
      // With no label declared, a key is derived from the name. For example, "SUM" gives
      // "formula.function.sum.label". A null name would throw here.
      return "formula.function." + name.toLowerCase() + ".label";
    }
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  /**
   * Finds a label in the repository given its code
   * 
   * @param language the localization code wanted
   * @return the localized label
   */
  public String getLabel(String language) {
    return getStaticString(getLabel(), language);
  }

  /**
   * Builds the syntax to use the formula function
   * 
   * @param language the localization code wanted
   * @param displayOptionalArg indicates if optional parameters are surrounded with brackets
   * @return the syntax of the function in the language wanted
   */
  public String getSyntax(String language, boolean displayOptionalArg) {
    StringBuilder builder = new StringBuilder();
    builder.append("@");
    builder.append(getStaticString(getLabel(), language));
    builder.append("(");
    for (FormulaFunctionArgument argument : parameters) {      
      // Case of an optional parameter
      boolean isDefaultValue = argument.getDefaultValue() != null; 
      if (isDefaultValue && displayOptionalArg) {
        builder.append("[");
      }
      // Parameter appended
      builder.append(argument.getLabel(language));
      // Case of an optional parameter
      if (isDefaultValue && displayOptionalArg) {
        builder.append("]");
      }      
      // Appends a ";" if it is not the last parameter
      if (parameters.size() - 1 != argument.getIndex()) {
        builder.append("; ");
      }
    }
    builder.append(")");
    return builder.toString();
  }

  public String getDescription() {
    if (StringUtils.isEmpty(description)) {
      return "formula.function." + name.toLowerCase() + ".description";
    }
    return description;
  }
  
  /**
   * Gives the localized description of the function
   * @param language the localization code wanted
   * @return the localized description
   */
  public String getDescription(String language) {
    return getStaticString(getDescription(), language);
  }

  public void setDescription(String description) {
    this.description = description;
  }

   
  
  public Class<?> getClazz() {
    return clazz;
  }
  
  
  public void setClazz(Class<?> clazz) {
    this.clazz = clazz;
  }

  
  public List<FormulaFunctionArgument> getParameters() {
    return parameters;
  }

  
  public void setParameters(List<FormulaFunctionArgument> parameters) {
    this.parameters = parameters;
  }

  
  public FormulaFunctionCategory getCategory() {
    return category;
  }

  
  public void setCategory(FormulaFunctionCategory category) {
    this.category = category;
  }

  
  public String getReturnTypeLabel() {
    if (StringUtils.isEmpty(returnTypeLabel)) {
      return "formula.function." + name.toLowerCase() + ".returnTypeLabel";
    }
    return returnTypeLabel;
  }

  
  public void setReturnTypeLabel(String returnTypeLabel) {
    this.returnTypeLabel = returnTypeLabel;
  }
  
  
  public String getReturnTypeLabel(String language) {
    return getStaticString(getReturnTypeLabel(), language);
  }
  
  
  /*
   * TOOL METHODS
   */
  
  protected final String getStaticString(String staticString, String localizationCode) {
    return LocalizationMap.getString(staticString, localizationCode);
  }
  
  /**
   * Finds the current language from the workflow module
   * 
   * @return the current language
   */
  protected String getCurrentLanguage() {
    // Relies on the workflow module being an InternalProcessModule; otherwise the cast throws
    // ClassCastException.
    return ((InternalProcessModule) ModulesFactory.getWorkflowModule()).getLanguage();
  }
  
}
