<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns the WADL that Jersey writes into a YSDL document: the service and each resource's full
     path with its methods. -->
<xsl:stylesheet version="1.0"
    xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:wadl="http://research.sun.com/wadl/2006/10"
    exclude-result-prefixes="wadl">

  <xsl:output method="xml" indent="yes" encoding="UTF-8"/>

  <xsl:param name="serviceName"/>
  <xsl:param name="serviceMultiLang"/>
  <xsl:param name="serviceIntl"/>
  <xsl:param name="serviceDefaultLang"/>
  <xsl:param name="serviceTestLang"/>

  <xsl:template match="/">
    <service name="{$serviceName}">
      <xsl:if test="$serviceMultiLang">
        <xsl:attribute name="multiLang"><xsl:value-of select="$serviceMultiLang"/></xsl:attribute>
      </xsl:if>
      <xsl:if test="$serviceIntl">
        <xsl:attribute name="intl"><xsl:value-of select="$serviceIntl"/></xsl:attribute>
      </xsl:if>
      <xsl:if test="$serviceDefaultLang">
        <xsl:attribute name="defaultLang"><xsl:value-of select="$serviceDefaultLang"/></xsl:attribute>
      </xsl:if>
      <xsl:if test="$serviceTestLang">
        <xsl:attribute name="testLang"><xsl:value-of select="$serviceTestLang"/></xsl:attribute>
      </xsl:if>
      <xsl:for-each select="wadl:application/wadl:resources">
        <xsl:apply-templates select="wadl:resource">
          <xsl:with-param name="parent" select="@base"/>
        </xsl:apply-templates>
      </xsl:for-each>
    </service>
  </xsl:template>

  <!-- The full path joins the parent's path and this one's with a single slash. -->
  <xsl:template match="wadl:resource">
    <xsl:param name="parent"/>
    <xsl:variable name="path">
      <xsl:value-of select="$parent"/>
      <xsl:if test="substring($parent, string-length($parent)) != '/' and not(starts-with(@path, '/'))">/</xsl:if>
      <xsl:choose>
        <xsl:when test="substring($parent, string-length($parent)) = '/' and starts-with(@path, '/')">
          <xsl:value-of select="substring(@path, 2)"/>
        </xsl:when>
        <xsl:otherwise><xsl:value-of select="@path"/></xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <resource path="{$path}">
      <xsl:for-each select="wadl:method">
        <method name="{@name}"/>
      </xsl:for-each>
    </resource>
    <xsl:apply-templates select="wadl:resource">
      <xsl:with-param name="parent" select="$path"/>
    </xsl:apply-templates>
  </xsl:template>

</xsl:stylesheet>
