<?xml version="1.0" encoding="UTF-8"?>
<!-- The XSL-FO layout shared by the XML reports (mutation, call variants, known variants,
     CNV/LOH), included by each report's stylesheet. The report XML the workers write is one
     report element holding, in any order: the images (surecall_image, logo_image), the sample
     attributes (attributes/attribute: name, value), summary/line/text, the CNV genome view
     (genomeViewer: banner, legend: name, fill; image) and aberrationSummary, the main table
     (mutation_table or table: columns/column/text, rows/row/cells/cell/text), the description
     tables (description_table, description_table_not_called: columns, rows/row with hgvs,
     category, bg and the comment elements), additional_comments/line/text,
     report_generated_by/prepared_by, the footer texts (categorization, analysisMethod,
     research_only) and the section titles (*_text). Images are named by class path resources or
     files. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
  <xsl:output method="xml" indent="no"/>

  <xsl:template match="/report">
    <fo:root font-family="Helvetica" font-size="8pt">
      <fo:layout-master-set>
        <fo:simple-page-master master-name="page" page-height="21cm" page-width="29.7cm" margin="1cm">
          <fo:region-body margin-bottom="1.6cm"/>
          <fo:region-after extent="1.4cm"/>
        </fo:simple-page-master>
      </fo:layout-master-set>
      <fo:page-sequence master-reference="page">
        <fo:static-content flow-name="xsl-region-after">
          <fo:block font-size="7pt" border-top="0.5pt solid #999999" padding-top="2pt">
            <xsl:call-template name="image"><xsl:with-param name="src" select="logo_image"/></xsl:call-template>
          </fo:block>
          <fo:block font-size="7pt"><xsl:value-of select="categorization"/></fo:block>
          <fo:block font-size="7pt"><xsl:value-of select="analysisMethod"/></fo:block>
          <fo:block font-size="7pt"><xsl:value-of select="research_only[1]"/></fo:block>
          <fo:block font-size="7pt" text-align="end"><fo:page-number/></fo:block>
        </fo:static-content>
        <fo:flow flow-name="xsl-region-body">
          <fo:block>
            <xsl:call-template name="image"><xsl:with-param name="src" select="surecall_image"/></xsl:call-template>
          </fo:block>
          <xsl:if test="normalize-space(IS_NOT_RELEASED_VERSION) = 'true'">
            <fo:block color="#CC0000" font-weight="bold">NOT A RELEASED VERSION</fo:block>
          </xsl:if>
          <xsl:if test="normalize-space(banner) != ''">
            <fo:block font-weight="bold"><xsl:value-of select="banner"/></fo:block>
          </xsl:if>

          <xsl:call-template name="heading"><xsl:with-param name="text" select="sample_attr_text"/></xsl:call-template>
          <xsl:if test="normalize-space(prepared_by) != ''">
            <fo:block><xsl:value-of select="prepare_by_text"/>: <xsl:value-of select="prepared_by"/></fo:block>
          </xsl:if>
          <xsl:apply-templates select="attributes"/>

          <xsl:if test="summary/line/text[normalize-space(.) != '']">
            <xsl:call-template name="heading"><xsl:with-param name="text" select="summary_text"/></xsl:call-template>
            <xsl:apply-templates select="summary/line"/>
          </xsl:if>

          <xsl:apply-templates select="genomeViewer"/>

          <xsl:call-template name="heading"><xsl:with-param name="text" select="mutation_table_text | table_description | table_text"/></xsl:call-template>
          <xsl:choose>
            <xsl:when test="(mutation_table | table)/rows/row">
              <xsl:apply-templates select="mutation_table | table"/>
            </xsl:when>
            <xsl:otherwise>
              <fo:block font-style="italic"><xsl:value-of select="no_mutation_available"/></fo:block>
            </xsl:otherwise>
          </xsl:choose>
          <xsl:if test="normalize-space(aberrationSummary) != ''">
            <fo:block space-before="4pt"><xsl:value-of select="aberrationSummary"/></fo:block>
          </xsl:if>

          <xsl:if test="description_table/rows/row">
            <xsl:call-template name="heading"><xsl:with-param name="text" select="description_details_text"/></xsl:call-template>
            <xsl:apply-templates select="description_details/line"/>
            <xsl:apply-templates select="description_table"/>
          </xsl:if>
          <xsl:if test="description_table_not_called/rows/row">
            <xsl:call-template name="heading"><xsl:with-param name="text" select="description_details_not_called_variants_text"/></xsl:call-template>
            <xsl:apply-templates select="description_table_not_called"/>
          </xsl:if>

          <xsl:if test="additional_comments/line/text[normalize-space(.) != '']">
            <xsl:call-template name="heading"><xsl:with-param name="text" select="additional_comment_text"/></xsl:call-template>
            <xsl:apply-templates select="additional_comments/line"/>
          </xsl:if>

          <xsl:call-template name="heading"><xsl:with-param name="text" select="report_generated_by_text"/></xsl:call-template>
          <fo:block><xsl:value-of select="report_generated_by/prepared_by"/></fo:block>
        </fo:flow>
      </fo:page-sequence>
    </fo:root>
  </xsl:template>

  <xsl:template name="heading">
    <xsl:param name="text"/>
    <xsl:if test="normalize-space($text) != ''">
      <fo:block font-size="11pt" font-weight="bold" color="#5A8F29" space-before="8pt" space-after="3pt"
                keep-with-next="always"><xsl:value-of select="$text"/></fo:block>
    </xsl:if>
  </xsl:template>

  <!-- The workers name the report images as /Config/reportImages/...; the class path resources
       are under config/ (the names differ only in case) -->
  <xsl:template name="image">
    <xsl:param name="src"/>
    <xsl:param name="height" select="'auto'"/>
    <xsl:variable name="path" select="normalize-space($src)"/>
    <xsl:if test="$path != ''">
      <fo:external-graphic content-width="scale-down-to-fit" content-height="scale-down-to-fit" width="100%"
                           height="{$height}" scaling="uniform">
        <xsl:attribute name="src">
          <xsl:choose>
            <xsl:when test="starts-with($path, '/Config/')">url('/config/<xsl:value-of select="substring-after($path, '/Config/')"/>')</xsl:when>
            <xsl:otherwise>url('<xsl:value-of select="$path"/>')</xsl:otherwise>
          </xsl:choose>
        </xsl:attribute>
      </fo:external-graphic>
    </xsl:if>
  </xsl:template>

  <xsl:template match="line">
    <fo:block linefeed-treatment="preserve"><xsl:apply-templates select="text/node()"/></fo:block>
  </xsl:template>

  <xsl:template match="attributes">
    <fo:table table-layout="fixed" width="60%">
      <fo:table-column column-width="40%"/>
      <fo:table-column column-width="60%"/>
      <fo:table-body>
        <fo:table-row><fo:table-cell><fo:block/></fo:table-cell><fo:table-cell><fo:block/></fo:table-cell></fo:table-row>
        <xsl:for-each select="attribute[normalize-space(name) != '' or normalize-space(value) != '']">
          <fo:table-row>
            <fo:table-cell padding="1pt"><fo:block color="#5A8F29"><xsl:value-of select="name"/></fo:block></fo:table-cell>
            <fo:table-cell padding="1pt"><fo:block><xsl:value-of select="value"/></fo:block></fo:table-cell>
          </fo:table-row>
        </xsl:for-each>
      </fo:table-body>
    </fo:table>
  </xsl:template>

  <!-- CNV genome view: its banner, the legend and the picture the worker saved -->
  <xsl:template match="genomeViewer">
    <xsl:call-template name="heading"><xsl:with-param name="text" select="banner"/></xsl:call-template>
    <fo:block>
      <xsl:for-each select="genomeview/legend">
        <fo:inline background-color="{fill}" color="{fill}">__</fo:inline>
        <fo:inline>&#160;<xsl:value-of select="name"/>&#160;&#160;&#160;</fo:inline>
      </xsl:for-each>
    </fo:block>
    <xsl:for-each select="genomeview/image">
      <fo:block><xsl:call-template name="image"><xsl:with-param name="src" select="."/><xsl:with-param name="height" select="'10cm'"/></xsl:call-template></fo:block>
    </xsl:for-each>
  </xsl:template>

  <!-- The main table: its column titles, then one row per record -->
  <xsl:template match="mutation_table | table">
    <fo:table table-layout="fixed" width="100%" border="0.5pt solid #BBBBBB">
      <xsl:for-each select="columns/column">
        <fo:table-column column-width="proportional-column-width(1)"/>
      </xsl:for-each>
      <fo:table-header>
        <fo:table-row background-color="#9FD172" color="#FFFFFF" font-weight="bold">
          <xsl:for-each select="columns/column">
            <fo:table-cell padding="2pt"><fo:block><xsl:value-of select="text"/></fo:block></fo:table-cell>
          </xsl:for-each>
        </fo:table-row>
      </fo:table-header>
      <fo:table-body>
        <xsl:for-each select="rows/row">
          <fo:table-row keep-together.within-page="always">
            <xsl:if test="position() mod 2 = 0"><xsl:attribute name="background-color">#EBF4FF</xsl:attribute></xsl:if>
            <xsl:if test="position() mod 2 = 1"><xsl:attribute name="background-color">#E0EBCC</xsl:attribute></xsl:if>
            <xsl:variable name="cells" select="cells/cell"/>
            <xsl:for-each select="../../columns/column">
              <xsl:variable name="position" select="position()"/>
              <fo:table-cell padding="2pt">
                <fo:block><xsl:apply-templates select="$cells[$position]/text/node()"/></fo:block>
              </fo:table-cell>
            </xsl:for-each>
          </fo:table-row>
        </xsl:for-each>
      </fo:table-body>
    </fo:table>
  </xsl:template>

  <!-- A description table: the variant, its category on the category's colour, the comments -->
  <xsl:template match="description_table | description_table_not_called">
    <fo:table table-layout="fixed" width="100%" border="0.5pt solid #BBBBBB">
      <fo:table-column column-width="25%"/>
      <fo:table-column column-width="15%"/>
      <fo:table-column column-width="60%"/>
      <fo:table-header>
        <fo:table-row background-color="#9FD172" color="#FFFFFF" font-weight="bold">
          <fo:table-cell padding="2pt"><fo:block><xsl:value-of select="columns/column[1]/text"/></fo:block></fo:table-cell>
          <fo:table-cell padding="2pt"><fo:block><xsl:value-of select="columns/column[2]/text"/></fo:block></fo:table-cell>
          <fo:table-cell padding="2pt"><fo:block><xsl:value-of select="columns/column[3]/text"/></fo:block></fo:table-cell>
        </fo:table-row>
      </fo:table-header>
      <fo:table-body>
        <xsl:for-each select="rows/row">
          <fo:table-row>
            <fo:table-cell padding="2pt"><fo:block font-weight="bold"><xsl:apply-templates select="hgvs/node()"/></fo:block></fo:table-cell>
            <fo:table-cell padding="2pt">
              <xsl:if test="normalize-space(bg) != ''"><xsl:attribute name="background-color"><xsl:value-of select="normalize-space(bg)"/></xsl:attribute></xsl:if>
              <fo:block><xsl:apply-templates select="category/node()"/></fo:block>
            </fo:table-cell>
            <fo:table-cell padding="2pt">
              <xsl:for-each select="inspected_state | lab_comments | gene_comments | mutation_comments | drug_comments">
                <fo:block><xsl:apply-templates/></fo:block>
              </xsl:for-each>
              <fo:block/>
            </fo:table-cell>
          </fo:table-row>
        </xsl:for-each>
      </fo:table-body>
    </fo:table>
  </xsl:template>

  <!-- Markup inside the texts -->
  <xsl:template match="b"><fo:inline font-weight="bold"><xsl:apply-templates/></fo:inline></xsl:template>
  <xsl:template match="i"><fo:inline font-style="italic"><xsl:apply-templates/></fo:inline></xsl:template>
  <xsl:template match="u"><fo:inline text-decoration="underline"><xsl:apply-templates/></fo:inline></xsl:template>
  <xsl:template match="br"><fo:block/></xsl:template>
</xsl:stylesheet>
