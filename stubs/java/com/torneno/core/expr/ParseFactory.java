// Stand-in for the platform: parses expression text into a tree (calls, keyword arguments, literals, lists, names, record field and control panel references, calls of field metadata).
package com.torneno.core.expr;

import com.torneno.core.expr.exceptions.ParseTreeException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.tree.Args;
import com.torneno.core.expr.tree.BuiltinCall;
import com.torneno.core.expr.tree.FunctionCall;
import com.torneno.core.expr.tree.IndexTree;
import com.torneno.core.expr.tree.ListTree;
import com.torneno.core.expr.tree.Literal;
import com.torneno.core.expr.tree.LiteralControlPanelReference;
import com.torneno.core.expr.tree.RecordFieldMetadataCall;
import com.torneno.core.expr.tree.SpecialFactory;
import com.torneno.core.expr.tree.Variable;
import com.torneno.environments.core.ExpressionEvaluator;
import com.torneno.expr.lor.records.LiteralRecordFieldMetadataReference;
import com.torneno.expr.lor.records.LiteralRecordFieldReference;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.sources.ReadOnlyRecordSourceField;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ParseFactory {
  private static final String RECORD_TYPE = "recordType";

  /** Record field references outside text literals written with the names of the stored objects. */
  static String toDisplayForm(String text) {
    StringBuilder sb = new StringBuilder();
    boolean inText = false;
    int i = 0;
    while (i < text.length()) {
      char c = text.charAt(i);
      if (c == '"') {
        inText = !inText;
      } else if (!inText && text.regionMatches(true, i, RECORD_TYPE + "!", 0, RECORD_TYPE.length() + 1)
          && (i == 0 || !Character.isLetterOrDigit(text.charAt(i - 1)) && text.charAt(i - 1) != '_')) {
        Parser parser = new Parser(text);
        parser.pos = i + RECORD_TYPE.length() + 1;
        try {
          sb.append(parser.recordFieldReference().asDisplayForm());
          i = parser.pos;
          continue;
        } catch (ParseTreeException e) {
          // not a record field reference: copied as written
        }
      }
      sb.append(c);
      i++;
    }
    return sb.toString();
  }

  public static Parse create(String text) throws ScriptException {
    if (text == null) {
      throw new ParseTreeException("Cannot parse a null expression");
    }
    Parser parser = new Parser(text);
    Tree tree = parser.expression();
    parser.skipSpace();
    if (parser.pos < text.length()) {
      throw parser.error("Unexpected text");
    }
    return new Parse(tree);
  }

  private static final class Parser {
    private final String text;
    private int pos;

    Parser(String text) {
      this.text = text;
    }

    Tree expression() throws ParseTreeException {
      skipSpace();
      int line = line(pos);
      Tree tree = primary();
      tree.startLine = line;
      while (consume('[')) {
        Tree index = expression();
        expect(']');
        tree = new IndexTree(tree, index);
        tree.startLine = line;
      }
      return tree;
    }

    private Tree primary() throws ParseTreeException {
      skipSpace();
      if (pos >= text.length()) {
        throw error("Expected an expression");
      }
      char c = text.charAt(pos);
      if (c == '"') {
        return new Literal(Type.STRING.valueOf(string()));
      }
      if (Character.isDigit(c) || c == '.' && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1))) {
        return number(false);
      }
      if (c == '-') {
        pos++;
        skipSpace();
        if (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
          return number(true);
        }
        throw error("Only a number may follow a minus sign");
      }
      if (c == '{') {
        pos++;
        List<Tree> items = new ArrayList<>();
        if (!consume('}')) {
          do {
            items.add(expression());
          } while (consume(','));
          expect('}');
        }
        return new ListTree(items.toArray(new Tree[0]));
      }
      if (c == '(') {
        pos++;
        Tree inner = expression();
        expect(')');
        return inner;
      }
      if (isNameStart(c)) {
        return nameOrCall();
      }
      throw error("Unexpected character '" + c + "'");
    }

    private Tree nameOrCall() throws ParseTreeException {
      int start = pos;
      String first = identifier();
      String prefix = null;
      String name = first;
      if (pos < text.length() && text.charAt(pos) == '!') {
        pos++;
        prefix = first;
        if (RECORD_TYPE.equalsIgnoreCase(first)) {
          return recordFieldMetadata(start, recordFieldReference());
        }
        if ("cp".equalsIgnoreCase(first)) {
          String[] part = part();
          return new LiteralControlPanelReference(part[0] != null ? part[0] : part[1]);
        }
        if (pos >= text.length() || !isNameStart(text.charAt(pos))) {
          throw error("Expected a name after " + first + "!");
        }
        name = identifier();
      }
      TokenText source = new TokenText(text.substring(start, pos));
      Id id = new Id(domainOf(prefix, start), name);
      skipSpace();
      if (!consume('(')) {
        return new Variable(source, id);
      }
      Arguments arguments = arguments();
      Tree[] args = arguments.body();
      String[] used = arguments.keywords();
      SpecialFactory special = ExpressionEvaluator.getSpecialFactory(id);
      if (special != null) {
        return special.newInstance(source, id, Args.newInstance(source.toString(), args, used));
      }
      if (BuiltinCall.isBuiltin(id) && ExpressionEvaluator.getFunction(id) == null) {
        return new BuiltinCall(source, id, args, used);
      }
      return new FunctionCall(source, id, args, used);
    }

    private record Arguments(Tree[] body, String[] keywords) {
    }

    /** After '(': the arguments and their keywords (null when none is used), through ')'. */
    private Arguments arguments() throws ParseTreeException {
      List<Tree> body = new ArrayList<>();
      List<String> keywords = new ArrayList<>();
      boolean anyKeyword = false;
      if (!consume(')')) {
        do {
          skipSpace();
          String keyword = keywordAhead();
          anyKeyword |= keyword != null;
          keywords.add(keyword);
          body.add(expression());
        } while (consume(','));
        expect(')');
      }
      return new Arguments(body.toArray(new Tree[0]), anyKeyword ? keywords.toArray(new String[0]) : null);
    }

    /** The field reference, or with .metadata.{uuid} a reference to that metadata, called when arguments follow. */
    private Tree recordFieldMetadata(int start, LiteralRecordFieldReference field) throws ParseTreeException {
      if (!text.startsWith(".metadata.", pos)) {
        return field;
      }
      pos += ".metadata.".length();
      String uuid = part()[0];
      if (uuid == null) {
        throw error("Expected a {uuid} of record field metadata");
      }
      LiteralRecordFieldMetadataReference reference = new LiteralRecordFieldMetadataReference(field.getBaseRecordTypeUuid(),
          field.getRelationshipPath(), field.getUuid(), uuid);
      ((Tree) reference).startLine = line(start);
      if (!consume('(')) {
        return reference;
      }
      Arguments arguments = arguments();
      return new RecordFieldMetadataCall(reference, arguments.body(), arguments.keywords());
    }

    /** 0-based line of the position. */
    private int line(int at) {
      return (int) text.substring(0, at).chars().filter(c -> c == '\n').count();
    }

    /** What follows recordType!; names resolve through the stored record types. */
    LiteralRecordFieldReference recordFieldReference() throws ParseTreeException {
      String[] base = part();
      RecordTypeDefinition type = base[0] != null ? ExpressionEvaluator.getRecordType(base[0])
          : ExpressionEvaluator.getRecordTypeByName(base[1]);
      if (type == null && base[0] == null) {
        throw error("Unknown record type " + base[1]);
      }
      String typeUuid = base[0] != null ? base[0] : type.getUuid();
      List<String> relationshipPath = new ArrayList<>();
      while (at('.')) {
        pos++;
        String kind = identifier();
        if (!at('.')) {
          break;
        }
        pos++;
        String[] part = part();
        if (kind.equals("relationships")) {
          ReadOnlyRecordRelationship relationship = type == null ? null : type.getRecordRelationshipCfgsReadOnly().stream()
              .filter(r -> part[0] != null ? part[0].equals(r.getUuid()) : part[1].equalsIgnoreCase(r.getRelationshipName()))
              .findFirst().orElse(null);
          if (relationship == null && part[0] == null) {
            throw error("Unknown relationship " + part[1]);
          }
          relationshipPath.add(part[0] != null ? part[0] : relationship.getUuid());
          type = relationship == null ? null : ExpressionEvaluator.getRecordType(relationship.getTargetRecordTypeUuid());
        } else if (kind.equals("fields")) {
          if (part[0] != null) {
            return new LiteralRecordFieldReference(typeUuid, relationshipPath, part[0]);
          }
          ReadOnlyRecordSourceField field = type == null ? null : type.getRecordFieldsReadOnly().stream()
              .filter(f -> part[1].equalsIgnoreCase(f.getFieldName())).findFirst().orElse(null);
          if (field == null) {
            throw error("Unknown record field " + part[1]);
          }
          return new LiteralRecordFieldReference(typeUuid, relationshipPath, field.getUuid());
        } else {
          break;
        }
      }
      throw error("Expected a record field reference (recordType!type.fields.field)");
    }

    private boolean at(char c) {
      return pos < text.length() && text.charAt(pos) == c;
    }

    /** {uuid, null} for {uuid}, {null, name} for a name. */
    private String[] part() throws ParseTreeException {
      if (at('{')) {
        int end = text.indexOf('}', pos);
        if (end < 0) {
          throw error("Expected '}'");
        }
        String uuid = text.substring(pos + 1, end);
        pos = end + 1;
        return new String[] {uuid, null};
      }
      String name = identifier();
      if (name.isEmpty()) {
        throw error("Expected a name or a {uuid}");
      }
      return new String[] {null, name};
    }

    /** Reads "keyword:" if it comes next; otherwise reads nothing and returns null. */
    private String keywordAhead() {
      int save = pos;
      if (pos < text.length() && isNameStart(text.charAt(pos))) {
        String word = identifier();
        skipSpace();
        if (pos < text.length() && text.charAt(pos) == ':') {
          pos++;
          return word;
        }
      }
      pos = save;
      return null;
    }

    private Domain domainOf(String prefix, int at) throws ParseTreeException {
      if (prefix == null) {
        return Domain.SYS;
      }
      switch (prefix.toLowerCase(Locale.ROOT)) {
        case "a":
        case "fn":
        case "sys":
          return Domain.SYS;
        case "ri":
          return Domain.RI;
        case "rv":
          return Domain.RV;
        case "cons":
          return Domain.CONS;
        case "rule":
          return Domain.RULE;
        default:
          pos = at;
          throw error("Unknown domain " + prefix);
      }
    }

    private Literal number(boolean negative) throws ParseTreeException {
      int start = pos;
      while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
        pos++;
      }
      boolean decimal = false;
      if (pos < text.length() && text.charAt(pos) == '.') {
        decimal = true;
        pos++;
        while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
          pos++;
        }
      }
      if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
        int save = pos;
        pos++;
        if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
          pos++;
        }
        if (pos < text.length() && Character.isDigit(text.charAt(pos))) {
          decimal = true;
          while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
            pos++;
          }
        } else {
          pos = save;
        }
      }
      BigDecimal number = new BigDecimal(text.substring(start, pos));
      if (negative) {
        number = number.negate();
      }
      if (!decimal) {
        try {
          return new Literal(Type.INTEGER.valueOf(number.intValueExact()));
        } catch (ArithmeticException e) {
          // too large for an Integer: kept as a decimal
        }
      }
      return new Literal(Type.DOUBLE.valueOf(number.doubleValue()));
    }

    private String string() throws ParseTreeException {
      int start = pos;
      pos++;
      StringBuilder sb = new StringBuilder();
      while (pos < text.length()) {
        char c = text.charAt(pos++);
        if (c == '"') {
          if (pos < text.length() && text.charAt(pos) == '"') {
            sb.append('"');
            pos++;
          } else {
            return sb.toString();
          }
        } else {
          sb.append(c);
        }
      }
      pos = start;
      throw error("Unterminated text");
    }

    private String identifier() {
      int start = pos;
      while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
        pos++;
      }
      return text.substring(start, pos);
    }

    private static boolean isNameStart(char c) {
      return Character.isLetter(c) || c == '_';
    }

    void skipSpace() {
      while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
        pos++;
      }
    }

    private boolean consume(char c) {
      skipSpace();
      if (pos < text.length() && text.charAt(pos) == c) {
        pos++;
        return true;
      }
      return false;
    }

    private void expect(char c) throws ParseTreeException {
      if (!consume(c)) {
        throw error("Expected '" + c + "'");
      }
    }

    ParseTreeException error(String message) {
      return new ParseTreeException(message + " at position " + (pos + 1) + " of the expression: " + text);
    }
  }
}
