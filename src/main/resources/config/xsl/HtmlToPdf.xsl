<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns the HTML pages of a report into XSL-FO (GeneratePDFFromHtmlWorker). The input is
     report: header?, footer?, page+, each holding the body of one HTML page. Headings, paragraphs,
     divisions, tables, images, lists and line breaks are kept; of the inline styles, color,
     background-color, font-weight and text-align. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
  <xsl:output method="xml" indent="no"/>

  <xsl:template match="/report">
    <fo:root font-family="Helvetica" font-size="8pt">
      <fo:layout-master-set>
        <fo:simple-page-master master-name="page" page-height="21cm" page-width="29.7cm" margin="1cm">
          <fo:region-body margin-top="1cm" margin-bottom="2cm"/>
          <fo:region-before extent="0.8cm"/>
          <fo:region-after extent="1.8cm"/>
        </fo:simple-page-master>
      </fo:layout-master-set>
      <fo:page-sequence master-reference="page">
        <fo:static-content flow-name="xsl-region-before">
          <fo:block><xsl:apply-templates select="header/node()"/></fo:block>
        </fo:static-content>
        <fo:static-content flow-name="xsl-region-after">
          <fo:block font-size="7pt" border-top="0.5pt solid #999999">
            <xsl:apply-templates select="footer/node()"/>
          </fo:block>
          <fo:block font-size="7pt" text-align="end"><fo:page-number/></fo:block>
        </fo:static-content>
        <fo:flow flow-name="xsl-region-body">
          <xsl:for-each select="page">
            <fo:block><xsl:apply-templates/></fo:block>
          </xsl:for-each>
          <fo:block/>
        </fo:flow>
      </fo:page-sequence>
    </fo:root>
  </xsl:template>

  <!-- Not shown -->
  <xsl:template match="style|script|head|title|meta|link"/>

  <xsl:template match="h1|h2|h3|h4|h5|h6">
    <fo:block font-weight="bold" space-before="6pt" space-after="3pt" keep-with-next="always" color="#5A8F29">
      <xsl:attribute name="font-size">
        <xsl:choose>
          <xsl:when test="self::h1">16pt</xsl:when>
          <xsl:when test="self::h2">14pt</xsl:when>
          <xsl:when test="self::h3">12pt</xsl:when>
          <xsl:otherwise>10pt</xsl:otherwise>
        </xsl:choose>
      </xsl:attribute>
      <xsl:call-template name="style"/>
      <xsl:apply-templates/>
    </fo:block>
  </xsl:template>

  <xsl:template match="p|div|center|blockquote|pre">
    <fo:block space-after="2pt">
      <xsl:if test="self::center"><xsl:attribute name="text-align">center</xsl:attribute></xsl:if>
      <xsl:if test="self::pre"><xsl:attribute name="white-space-collapse">false</xsl:attribute><xsl:attribute name="linefeed-treatment">preserve</xsl:attribute></xsl:if>
      <xsl:call-template name="style"/>
      <xsl:apply-templates/>
    </fo:block>
  </xsl:template>

  <!-- An inline element styled display:block is a block -->
  <xsl:template match="span[contains(translate(@style, ' ', ''), 'display:block')]">
    <fo:block space-after="2pt">
      <xsl:call-template name="style"/>
      <xsl:apply-templates/>
    </fo:block>
  </xsl:template>

  <xsl:template match="span|font|a|label|small|sup|sub|code">
    <fo:inline>
      <xsl:call-template name="style"/>
      <xsl:apply-templates/>
    </fo:inline>
  </xsl:template>

  <xsl:template match="b|strong">
    <fo:inline font-weight="bold"><xsl:apply-templates/></fo:inline>
  </xsl:template>

  <xsl:template match="i|em">
    <fo:inline font-style="italic"><xsl:apply-templates/></fo:inline>
  </xsl:template>

  <xsl:template match="u">
    <fo:inline text-decoration="underline"><xsl:apply-templates/></fo:inline>
  </xsl:template>

  <xsl:template match="br">
    <fo:block/>
  </xsl:template>

  <xsl:template match="hr">
    <fo:block><fo:leader leader-pattern="rule" leader-length="100%"/></fo:block>
  </xsl:template>

  <xsl:template match="ul|ol">
    <fo:list-block provisional-distance-between-starts="12pt" space-after="3pt">
      <xsl:apply-templates select="li"/>
    </fo:list-block>
  </xsl:template>

  <xsl:template match="li">
    <fo:list-item>
      <fo:list-item-label end-indent="label-end()">
        <fo:block>
          <xsl:choose>
            <xsl:when test="parent::ol"><xsl:number/>.</xsl:when>
            <xsl:otherwise>&#x2022;</xsl:otherwise>
          </xsl:choose>
        </fo:block>
      </fo:list-item-label>
      <fo:list-item-body start-indent="body-start()">
        <fo:block><xsl:apply-templates/></fo:block>
      </fo:list-item-body>
    </fo:list-item>
  </xsl:template>

  <xsl:template match="img">
    <xsl:if test="normalize-space(@src) != ''">
      <fo:external-graphic src="url('{@src}')" content-width="scale-down-to-fit" content-height="scale-down-to-fit"
                           inline-progression-dimension.maximum="100%" block-progression-dimension.maximum="12cm"
                           scaling="uniform"/>
    </xsl:if>
  </xsl:template>

  <!-- A table gets as many equal columns as its widest row has cells; a row without cells and a
       table without rows are left out. -->
  <xsl:template match="table">
    <xsl:variable name="rows" select="(tr|thead/tr|tbody/tr|tfoot/tr)[td|th]"/>
    <xsl:if test="$rows">
      <fo:table table-layout="fixed" width="100%" space-before="3pt" space-after="3pt">
        <xsl:for-each select="$rows">
          <xsl:sort select="count(td|th)" data-type="number" order="descending"/>
          <xsl:if test="position() = 1">
            <xsl:for-each select="td|th">
              <fo:table-column column-width="proportional-column-width(1)"/>
            </xsl:for-each>
          </xsl:if>
        </xsl:for-each>
        <fo:table-body>
          <xsl:apply-templates select="$rows"/>
        </fo:table-body>
      </fo:table>
    </xsl:if>
  </xsl:template>

  <xsl:template match="tr">
    <fo:table-row keep-together.within-page="always">
      <xsl:apply-templates select="td|th"/>
    </fo:table-row>
  </xsl:template>

  <xsl:template match="td|th">
    <fo:table-cell padding="2pt" border-bottom="0.25pt solid #CCCCCC">
      <xsl:if test="self::th">
        <xsl:attribute name="font-weight">bold</xsl:attribute>
        <xsl:attribute name="background-color">#9FD172</xsl:attribute>
        <xsl:attribute name="color">#FFFFFF</xsl:attribute>
      </xsl:if>
      <xsl:if test="@colspan &gt; 1"><xsl:attribute name="number-columns-spanned"><xsl:value-of select="@colspan"/></xsl:attribute></xsl:if>
      <xsl:call-template name="style"/>
      <fo:block wrap-option="wrap" hyphenate="false"><xsl:apply-templates/></fo:block>
    </fo:table-cell>
  </xsl:template>

  <!-- Copies the supported properties of the element's inline style as FO attributes. -->
  <xsl:template name="style">
    <xsl:variable name="style" select="concat(';', translate(@style, ' ', ''), ';')"/>
    <xsl:call-template name="property"><xsl:with-param name="style" select="$style"/><xsl:with-param name="name" select="'background-color'"/></xsl:call-template>
    <xsl:call-template name="property"><xsl:with-param name="style" select="$style"/><xsl:with-param name="name" select="'color'"/></xsl:call-template>
    <xsl:call-template name="property"><xsl:with-param name="style" select="$style"/><xsl:with-param name="name" select="'font-weight'"/></xsl:call-template>
    <xsl:call-template name="property"><xsl:with-param name="style" select="$style"/><xsl:with-param name="name" select="'text-align'"/></xsl:call-template>
    <xsl:if test="@color"><xsl:attribute name="color"><xsl:value-of select="@color"/></xsl:attribute></xsl:if>
    <xsl:if test="@bgcolor"><xsl:attribute name="background-color"><xsl:value-of select="@bgcolor"/></xsl:attribute></xsl:if>
  </xsl:template>

  <xsl:template name="property">
    <xsl:param name="style"/>
    <xsl:param name="name"/>
    <xsl:variable name="value" select="substring-before(substring-after($style, concat(';', $name, ':')), ';')"/>
    <xsl:if test="$value != '' and not(contains($value, 'url('))">
      <xsl:attribute name="{$name}"><xsl:value-of select="$value"/></xsl:attribute>
    </xsl:if>
  </xsl:template>
</xsl:stylesheet>
